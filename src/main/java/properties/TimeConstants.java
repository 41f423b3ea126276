/*
 * Holds two open and close pairs of hour:minute time strings as public, reassignable static
 * fields.
 */
package properties;

public class TimeConstants {
    
    /**
     * Time constants
     */
    
    public static String open1 = "11:59";
    public static String close1 = "00:00";
    
    public static String open2 = "12:01";
    public static String close2 = "12:00";
  
    
}
