package dpu;

/**
 * Input rules of the forms. Each check returns true when the text breaks the rule its caller's
 * message names, so a caller shows the message on true.
 */
public class Validations {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * True when the text is not digits only.
     */
    public static boolean hasNumerals(String text) {
        // Trimmed first, so " 12 " passes but "1 2" is not digits only.
        return !text.trim().matches("[0-9]+");
    }

    public static boolean hasSpace(String text) {
        // Checks only the space character, not tabs. It is untrimmed, so a trailing space counts.
        return text.contains(" ");
    }

    /**
     * True when the text is not letters only.
     */
    public static boolean hasAlphabets(String text) {
        // \p{L} takes any Unicode letter, so "José" passes and "Ann Lee" does not.
        return !text.trim().matches("\\p{L}+");
    }

    /**
     * True while the drop-down still shows its "Select" placeholder.
     */
    public static boolean checkDropDown(String selected) {
        // The comparison is exact and case-sensitive.
        return "Select".equals(selected);
    }

    /**
     * True when the text is not a decimal number.
     */
    public static boolean hasDecimals(String text) {
        // "3" and "3.5" pass. ".5", "3." and "-3" do not.
        return !text.trim().matches("[0-9]+(\\.[0-9]+)?");
    }
}
