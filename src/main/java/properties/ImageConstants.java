package properties;

/**
 * Holds only a bare file name, so callers resolve it against their own image location.
 */
public class ImageConstants {
	
	/**
	 * Image file name constant
	 */
	
	public final static String PRINT = "Print.png"; 
	
}
