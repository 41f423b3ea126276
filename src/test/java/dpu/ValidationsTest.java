/*
 * Pins down each Validations check by example. Each check returns true when the text breaks its
 * rule and false when the text keeps it.
 */
package dpu;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidationsTest {

    @Test
    void eachRuleIsBrokenOnlyByTextOutsideIt() {
        assertTrue(Validations.isEmpty(""));
        assertTrue(Validations.isEmpty("  "));
        assertFalse(Validations.isEmpty("a"));

        // Only digits pass here: a letter ("4a2") or a decimal point ("4.2") makes hasNumerals
        // report a break.
        assertFalse(Validations.hasNumerals("42"));
        assertTrue(Validations.hasNumerals("4a2"));
        assertTrue(Validations.hasNumerals("4.2"));

        assertFalse(Validations.hasAlphabets("Quebec"));
        assertTrue(Validations.hasAlphabets("Que bec"));
        assertTrue(Validations.hasAlphabets("Ohio1"));

        assertTrue(Validations.hasSpace(" 42"));
        assertFalse(Validations.hasSpace("42"));

        assertTrue(Validations.checkDropDown("Select"));
        assertFalse(Validations.checkDropDown("Canada"));

        // A whole number or one with a fractional part passes. A trailing point, a second point or
        // a minus sign each count as a break.
        assertFalse(Validations.hasDecimals("12"));
        assertFalse(Validations.hasDecimals("12.50"));
        assertTrue(Validations.hasDecimals("12."));
        assertTrue(Validations.hasDecimals("1.2.3"));
        assertTrue(Validations.hasDecimals("-1"));
    }
}
