/*
 * Every instance is built by one of the of* factories, which sets exactly one type flag and the
 * payload that goes with it. parseValues reads a string of concatenated tokens, each a type letter
 * or two followed by a payload and ending in ':'. serialize writes one value back in the same
 * form. fromObject maps JSValue objects and plain Java values to instances.
 * JSContextRegistry.createJSValue reads the result through the is* and get* accessors.
 */
package com.teamdev.jxbrowser.chromium;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a JavaScript value and converts it to and from a colon-separated text form.
 */
final class SerializedJSValue {
    /**
     * Each factory sets exactly one of these flags; the others stay false.
     */
    private boolean isNumber;
    private boolean isString;
    private boolean isBoolean;
    private boolean isArray;
    private boolean isObject;
    private boolean isFunction;
    private boolean isNull;
    private boolean isUndefined;
    private boolean isNumberObject;
    private boolean isStringObject;
    private boolean isBooleanObject;
    private boolean isPlainObject;
    private boolean isMappedObject;
    private boolean isJson;

    /**
     * The payload field that matters depends on the flag. objectId is shared by objects, arrays,
     * functions and number, string and boolean objects. Plain and mapped objects keep their ids in
     * separate fields. stringValue holds both strings and JSON text.
     */
    private double number;
    private boolean booleanValue;
    private String stringValue;
    private long objectId;
    private long plainObjectId;
    private long mappedObjectId;

    /**
     * Token forms: d<number>:, on:, ou:, o<letter><id>:, s<len>:<text>:, j<len>:<text>: and b1: or
     * b0:. For "d1.5:b1:", the method returns the number 1.5, then the boolean true. An empty
     * string gives an empty list.
     */
    static List<SerializedJSValue> parseValues(String value) {
        List<SerializedJSValue> result = new ArrayList<SerializedJSValue>();
        final int[] indexHolder = new int[]{0};
        while (indexHolder[0] < value.length()) {
            char type = value.charAt(indexHolder[0]++);
            SerializedJSValue serializedJSValue;
            if (type == 'd') {
                // readUntilColon also consumes the ':', leaving the cursor on the next type
                // letter.
                serializedJSValue = ofNumber(Double.valueOf(readUntilColon(value, indexHolder, ':')));
            } else if (type == 'o') {
                char objectType = value.charAt(indexHolder[0]++);
                if (objectType == 'n') {
                    // Null and undefined have no payload, so only their ':' terminator is skipped.
                    indexHolder[0]++;
                    serializedJSValue = ofNull();
                } else if (objectType == 'u') {
                    indexHolder[0]++;
                    serializedJSValue = ofUndefined();
                } else if (objectType == 'o') {
                    serializedJSValue = ofObject(Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 'd') {
                    serializedJSValue = ofNumberObject(
                            Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 's') {
                    serializedJSValue = ofStringObject(
                            Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 'b') {
                    serializedJSValue = ofBooleanObject(
                            Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 'j') {
                    serializedJSValue = ofPlainObject(
                            Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 'm') {
                    serializedJSValue = ofMappedObject(
                            Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 'a') {
                    serializedJSValue = ofArray(Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else if (objectType == 'f') {
                    serializedJSValue = ofFunction(
                            Long.valueOf(readUntilColon(value, indexHolder, ':')));
                } else {
                    // An unknown letter aborts the whole parse, so no partial list is returned.
                    throw new IllegalArgumentException("Unsupported object type: " + objectType);
                }
            } else if (type == 's') {
                // The form is s<length>:<chars>: as in "s2:hi:". The length is the UTF-8 byte
                // count, as serialize writes it.
                serializedJSValue = ofString(readSizedString(value, indexHolder,
                        Integer.valueOf(readUntilColon(value, indexHolder, ':'))));
            } else if (type == 'j') {
                // JSON text uses the same length-prefixed form as strings and keeps any ':' it
                // contains.
                serializedJSValue = ofJson(readSizedString(value, indexHolder,
                        Integer.valueOf(readUntilColon(value, indexHolder, ':'))));
            } else if (type == 'b') {
                // A boolean takes one character, where only '1' means true, followed by a skipped
                // terminator.
                serializedJSValue = ofBoolean(value.charAt(indexHolder[0]++) == '1');
                indexHolder[0]++;
            } else {
                throw new IllegalArgumentException("Unsupported type: " + type);
            }
            result.add(serializedJSValue);
        }        
        return result;
    }

    /**
     * An empty input gives a null-typed value rather than Java null.
     */
    static SerializedJSValue parseValue(String value) {
        List<SerializedJSValue> values = parseValues(value);
        if (!values.isEmpty()) {
            return values.get(0);
        } else {
            return ofNull();
        }
    }

    /**
     * Copies the characters that make up length UTF-8 bytes, even if they include ':', then skips
     * the one terminator after them. This is why string content cannot simply be split on ':'.
     */
    private static String readSizedString(String value, int[] indexHolder, int length) {
        StringBuilder result = new StringBuilder();
        // i counts UTF-8 bytes, not chars. For "s3:aé:", 'a' adds 1 and 'é' (below 0x800) adds 2,
        // so the loop stops after 'é' at a count of 3.
        for (int i = 0; i < length; ) {
            char ch = value.charAt(indexHolder[0]++);
            result.append(ch);
            // A surrogate pair is 4 bytes, 2 for each half.
            i += ch < 0x80 ? 1 : ch < 0x800 || Character.isSurrogate(ch) ? 2 : 3;
        }
        // The terminator is skipped without checking that it is ':'.
        indexHolder[0]++;
        return result.toString();
    }

    /**
     * Returns the characters before the first ':' and leaves the cursor after that colon. If no
     * colon remains, it returns the rest of the input and leaves the cursor at the end.
     */
    private static String readUntilColon(String value, int[] indexHolder, char suffix) {
        StringBuilder result = new StringBuilder();
        char ch;
        for (int i = indexHolder[0]; i < value.length(); i++) {
            ch = value.charAt(indexHolder[0]++);
            if (ch != ':') {
                result.append(ch);
            } else {
                break;
            }                
        }
        return result.toString();
    }

    /**
     * The branch order fixes which letter is written, but since the factories set one flag each,
     * only one branch can match. A value with no flag set produces an empty string, and an empty
     * argument list throws ArrayIndexOutOfBoundsException.
     */
    static String serialize(SerializedJSValue... jsValues) {
        StringBuilder result = new StringBuilder();
        // Only the first value is written.
        SerializedJSValue jsValue = jsValues[0];
        if (jsValue.isUndefined) {
            result.append('o');
            result.append('u');
            result.append(':');
        } else if (jsValue.isNull) {
            result.append('o');
            result.append('n');
            result.append(':');
        } else if (jsValue.isFunction) {
            result.append('o');
            result.append('f');
            result.append(jsValue.objectId);
            result.append(':');
        } else if (jsValue.isNumber) {
            result.append('d');
            // Uses Double's string form, so 1 is written as "d1.0:", which Double.valueOf reads
            // back exactly.
            result.append(jsValue.number);
            result.append(':');
        } else if (jsValue.isString) {
            String stringValue = jsValue.stringValue;
            // The length is the UTF-8 byte count that readSizedString counts down. For "hé" that
            // is 3, giving "s3:hé:".
            byte[] stringValueBytes = stringValue.getBytes(Charset.forName("UTF-8"));
            int length = stringValueBytes.length;
            result.append('s');
            result.append(length);
            result.append(':');
            result.append(stringValue);
            result.append(':');
        } else if (jsValue.isJson) {
            String stringValue = jsValue.stringValue;
            byte[] stringValueBytes = stringValue.getBytes(Charset.forName("UTF-8"));
            int length = stringValueBytes.length;
            result.append('j');
            result.append(length);
            result.append(':');
            result.append(stringValue);
            result.append(':');
        } else if (jsValue.isBoolean) {
            result.append('b');
            result.append(jsValue.booleanValue ? '1' : '0');
            result.append(':');
        } else if (jsValue.isPlainObject) {
            result.append('o');
            result.append('j');
            // Plain and mapped objects use their own id fields. parseValues reads their tokens
            // back through ofPlainObject and ofMappedObject.
            result.append(jsValue.plainObjectId);
            result.append(':');
        } else if (jsValue.isMappedObject) {
            result.append('o');
            result.append('m');
            result.append(jsValue.mappedObjectId);
            result.append(':');
        } else if (jsValue.isArray) {
            result.append('o');
            result.append('a');
            result.append(jsValue.objectId);
            result.append(':');
        } else if (jsValue.isObject) {
            result.append('o');
            result.append('o');
            result.append(jsValue.objectId);
            result.append(':');
        } else if (jsValue.isBooleanObject) {
            result.append('o');
            result.append('b');
            result.append(jsValue.objectId);
            result.append(':');
        } else if (jsValue.isNumberObject) {
            result.append('o');
            result.append('d');
            result.append(jsValue.objectId);
            result.append(':');
        } else if (jsValue.isStringObject) {
            result.append('o');
            result.append('s');
            result.append(jsValue.objectId);
            result.append(':');
        }
        return result.toString();
    }

    /**
     * Checks for JSValue wrappers before plain Java types. Any Number becomes a double through
     * doubleValue, Java null becomes a null-typed value, and a JSONString becomes JSON text. Any
     * other type returns Java null rather than throwing.
     */
    static SerializedJSValue fromObject(Object object) {
        if (object instanceof JSValue) {
            JSValue jsValue = (JSValue) object;
            if (jsValue.isNull()) {
                return SerializedJSValue.ofNull();
            } else if (jsValue.isUndefined()) {
                return SerializedJSValue.ofUndefined();
            } else if (jsValue.isBoolean()) {
                return SerializedJSValue.ofBoolean(jsValue.asBoolean().getValue());
            } else if (jsValue.isBooleanObject()) {
                // Object wrappers carry only the pointer from getObjectPtr, not the wrapped
                // primitive.
                return SerializedJSValue.ofBooleanObject(jsValue.asBooleanObject().getObjectPtr());
            } else if (jsValue.isNumber()) {
                return SerializedJSValue.ofNumber(jsValue.asNumber().getDouble());
            } else if (jsValue.isNumberObject()) {
                return SerializedJSValue.ofNumberObject(jsValue.asNumberObject().getObjectPtr());
            } else if (jsValue.isString()) {
                return SerializedJSValue.ofString(jsValue.asString().getValue());
            } else if (jsValue.isStringObject()) {
                return SerializedJSValue.ofStringObject(jsValue.asStringObject().getObjectPtr());
            } else if (jsValue.isArray()) {
                return SerializedJSValue.ofArray(jsValue.asArray().getObjectPtr());
            } else if (jsValue.isFunction()) {
                return SerializedJSValue.ofFunction(jsValue.asFunction().getObjectPtr());
            } else if (jsValue.isObject()) {
                return SerializedJSValue.ofObject(jsValue.asObject().getObjectPtr());
            } else {
                throw new IllegalArgumentException("Unsupported value type: " + jsValue);
            }
        } else if (object instanceof Number || object instanceof Boolean || object instanceof String || object  == null) {
            if (object instanceof Number) {
                return SerializedJSValue.ofNumber(((Number) object).doubleValue());
            } else if (object instanceof Boolean) {
                return SerializedJSValue.ofBoolean((Boolean) object);
            } else if (object instanceof String) {
                return SerializedJSValue.ofString((String) object);
            } else if (object == null) {
                return SerializedJSValue.ofNull();
            }
            return null;
        } else if (object instanceof JSONString) {
            return SerializedJSValue.ofJson(((JSONString)object).getValue());
        }
        return null;
    }

    private static SerializedJSValue ofNumber(double value) {
        SerializedJSValue result = new SerializedJSValue();
        result.isNumber = true;
        result.number = value;
        return result;
    }

    private static SerializedJSValue ofBoolean(boolean value) {
        SerializedJSValue result = new SerializedJSValue();
        result.isBoolean = true;
        result.booleanValue = value;
        return result;
    }

    private static SerializedJSValue ofString(String value) {
        SerializedJSValue result = new SerializedJSValue();
        result.isString = true;
        result.stringValue = value;
        return result;
    }

    private static SerializedJSValue ofJson(String value) {
        SerializedJSValue result = new SerializedJSValue();
        result.isJson = true;
        result.stringValue = value;
        return result;
    }

    private static SerializedJSValue ofObject(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isObject = true;
        result.objectId = objectId;
        return result;
    }

    /**
     * Unlike most factories, this one and ofMappedObject are visible to the package, because
     * neither parseValues nor fromObject is the only way to create these kinds.
     */
    static SerializedJSValue ofPlainObject(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isPlainObject = true;
        result.plainObjectId = objectId;
        return result;
    }

    static SerializedJSValue ofMappedObject(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isMappedObject = true;
        result.mappedObjectId = objectId;
        return result;
    }

    private static SerializedJSValue ofNumberObject(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isNumberObject = true;
        result.objectId = objectId;
        return result;
    }

    private static SerializedJSValue ofBooleanObject(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isBooleanObject = true;
        result.objectId = objectId;
        return result;
    }

    private static SerializedJSValue ofStringObject(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isStringObject = true;
        result.objectId = objectId;
        return result;
    }

    private static SerializedJSValue ofArray(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isArray = true;
        result.objectId = objectId;
        return result;
    }

    private static SerializedJSValue ofFunction(long objectId) {
        SerializedJSValue result = new SerializedJSValue();
        result.isFunction = true;
        result.objectId = objectId;
        return result;
    }

    private static SerializedJSValue ofNull() {
        SerializedJSValue result = new SerializedJSValue();
        result.isNull = true;
        return result;
    }

    private static SerializedJSValue ofUndefined() {
        SerializedJSValue result = new SerializedJSValue();
        result.isUndefined = true;
        return result;
    }

    /**
     * No getters are defined for the plain-object, mapped-object or JSON flags.
     */
    public final boolean isNumber() {
        return isNumber;
    }

    public final boolean isString() {
        return isString;
    }

    public final boolean isBoolean() {
        return isBoolean;
    }

    public final boolean isArray() {
        return isArray;
    }

    public final boolean isObject() {
        return isObject;
    }

    public final boolean isFunction() {
        return isFunction;
    }

    public final boolean isNull() {
        return isNull;
    }

    public final boolean isUndefined() {
        return isUndefined;
    }

    public final boolean isNumberObject() {
        return isNumberObject;
    }

    public final boolean isStringObject() {
        return isStringObject;
    }

    public final boolean isBooleanObject() {
        return isBooleanObject;
    }

    /**
     * Returns 0.0 for any value not made by ofNumber.
     */
    public final double getNumber() {
        return number;
    }

    public final boolean getBoolean() {
        return booleanValue;
    }

    public final String getString() {
        return stringValue;
    }

    /**
     * Returns the shared objectId field, so it is 0 for plain and mapped objects, whose ids are
     * stored elsewhere.
     */
    public final long getObjectId() {
        return objectId;
    }
}
