/*
 * Checks SerializedJSValue's text format, in which each value is a one-letter type tag, its
 * payload and a closing colon. parseValues reads these values one after another, and serialize
 * writes them. Strings carry a length prefix, so colons inside them are content.
 */
package com.teamdev.jxbrowser.chromium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class SerializedJSValueTest {

    @Test
    void valuesAreReadInTurn() {
        List<SerializedJSValue> values = SerializedJSValue.parseValues("d3.5:s5:a:b:c:b1:on:ou:oa12:of7:");
        assertEquals(7, values.size());
        assertEquals(3.5, values.get(0).getNumber());
        // "s5:" reads exactly five characters, so the colons in "a:b:c" stay in the string and the
        // colon after them ends it.
        assertEquals("a:b:c", values.get(1).getString());
        assertTrue(values.get(2).getBoolean());
        assertTrue(values.get(3).isNull());
        assertTrue(values.get(4).isUndefined());
        assertTrue(values.get(5).isArray());
        assertEquals(12L, values.get(5).getObjectId());
        assertTrue(values.get(6).isFunction());
        // serialize writes the same shape back: "x:y" gets length 3, then its text, then the
        // closing colon, while the number 2 is written as a double, "2.0".
        assertEquals("s3:x:y:", SerializedJSValue.serialize(SerializedJSValue.fromObject("x:y")));
        assertEquals("d2.0:", SerializedJSValue.serialize(SerializedJSValue.fromObject(2)));

        // An unknown type tag, or an unknown object kind after "o", is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> SerializedJSValue.parseValues("x1:"));
        assertThrows(IllegalArgumentException.class, () -> SerializedJSValue.parseValues("oz1:"));
    }

    @Test
    void nonAsciiStringsSurvive() {
        // the length is a UTF-8 byte count; the first commit read that many chars back
        String text = "Gr\u00f6\u00dfe 5\u20ac \ud83d\ude00 \u65e5\u672c";
        // The boolean appended after the string shows the parser stops exactly at the string's
        // end. The euro sign takes 3 UTF-8 bytes for 1 char and the emoji 4 bytes for 2 chars, so
        // a char-counted read would run past it.
        String serialized = SerializedJSValue.serialize(SerializedJSValue.fromObject(text)) + "b0:";

        List<SerializedJSValue> values = SerializedJSValue.parseValues(serialized);
        assertEquals(2, values.size());
        assertEquals(text, values.get(0).getString());
        assertTrue(values.get(1).isBoolean());

        // JSON text is sized the same way
        String json = "{\"name\":\"" + text + "\"}";
        values = SerializedJSValue.parseValues(SerializedJSValue.serialize(
                SerializedJSValue.fromObject(new JSONString(json))) + "b0:");
        assertEquals(json, values.get(0).getString());
        assertTrue(values.get(1).isBoolean());
    }
}
