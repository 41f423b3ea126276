/*
 * Handles three jobs for the JavaScript bridge. It parses a compact text form into a tree of
 * ContextMenuItem objects. It keeps a synchronized list of JSContext objects that can be looked up
 * by frame and world id. It turns a SerializedJSValue into the matching JSValue wrapper, bound to
 * a context. The parser and the factories are static and do not touch the context list.
 */
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

class JSContextRegistry {
    /**
     * Guarded by this object's monitor in every instance method.
     */
    private final List<JSContext> contexts = new ArrayList<JSContext>();

    /**
     * The first character of each top-level item is skipped without being checked. For
     * "{Copy|012|10}", the parser skips '{' and reads the label Copy up to '|', type 0 and command
     * id 12 up to the next '|'. It then reads enabled as true and checked as false, finds '}'
     * rather than '{', and ends at index 13, which ends the loop. An empty string gives an empty
     * list.
     */
    static List<ContextMenuItem> parseContextMenu(String value) {
        List<ContextMenuItem> menu = new ArrayList<ContextMenuItem>();
        final int[] indexHolder = new int[]{0};
        while (indexHolder[0] < value.length()) {
            indexHolder[0]++;
            menu.add(parseContextMenuItem(value, indexHolder));
        }
        return menu;
    }

    /**
     * indexHolder is a one-element array, so the recursive calls for subitems advance the same
     * cursor. A missing '|' makes indexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private static ContextMenuItem parseContextMenuItem(String value, int[] indexHolder) {
        int nextSeparatorIndex = value.indexOf('|', indexHolder[0]);
        String label = value.substring(indexHolder[0], nextSeparatorIndex);

        indexHolder[0] = nextSeparatorIndex + 1;
        // The type is exactly one character. The substring [i, i+1) is taken and the cursor left
        // after it, so a type index above 9 cannot be written.
        int typeIndex = Integer.valueOf(value.substring(indexHolder[0], ++indexHolder[0]));

        nextSeparatorIndex = value.indexOf('|', indexHolder[0]);
        int commandId = Integer.valueOf(value.substring(indexHolder[0], nextSeparatorIndex));

        indexHolder[0] = nextSeparatorIndex + 1;

        // Each flag is one character, and only "1" counts as true.
        boolean isEnabled = "1".equals(value.substring(indexHolder[0], ++indexHolder[0]));
        boolean isChecked = "1".equals(value.substring(indexHolder[0], ++indexHolder[0]));

        List<ContextMenuItem> subitems = new ArrayList<ContextMenuItem>();
        // Each '{' starts a nested item, parsed recursively before the parent is built.
        while (value.charAt(indexHolder[0]) == '{') {
            indexHolder[0]++;
            subitems.add(parseContextMenuItem(value, indexHolder));
        }

        // Skips the one character that closes this item without checking what it is.
        indexHolder[0]++;

        // The type digit is used as an ordinal of ContextMenuItemType, so the enum's declaration
        // order defines the text form, and an out-of-range digit throws.
        return new ContextMenuItem(label, ContextMenuItemType.values()[typeIndex], isEnabled,
                isChecked, commandId, subitems);
    }

    public synchronized List<JSContext> getContexts() {
        // Returns a copy, so callers can iterate while other threads add or remove contexts.
        return new ArrayList<JSContext>(contexts);
    }

    public synchronized void addContext(JSContext context) {
        // Duplicates are judged by equals, so adding an equal context again has no effect.
        if (!contexts.contains(context)) {
            contexts.add(context);            
        }
    }

    public synchronized void removeContext(JSContext context) {
        contexts.remove(context);
    }

    /**
     * Returns the first context matching both ids, or null if none does.
     */
    public synchronized JSContext findContext(long frameId, long worldId) {
        for (JSContext context : contexts) {
            if (context.getFrameId() == frameId && context.getWorldId() == worldId) {
                return context;
            }
        }
        return null;
    }

    /**
     * Each SerializedJSValue factory sets exactly one flag, so the order of these checks does not
     * change the result for parsed values. A value whose only flag is plain object, mapped object
     * or JSON matches none of these checks and reaches the exception.
     */
    static JSValue createJSValue(SerializedJSValue serializedValue, JSContext context) {
        if (serializedValue.isNull()) return new JSNull();
        if (serializedValue.isUndefined()) return new JSUndefined();
        if (serializedValue.isObject()) return createJSObject(serializedValue.getObjectId(), context);
        if (serializedValue.isArray()) return createJSArray(serializedValue.getObjectId(), context);
        if (serializedValue.isNumberObject()) return createJSNumberObject(serializedValue.getObjectId(),
                context);
        if (serializedValue.isStringObject()) return createJSStringObject(serializedValue.getObjectId(),
                context);
        if (serializedValue.isNumber()) return new JSNumber(serializedValue.getNumber());
        if (serializedValue.isString()) return new JSString(serializedValue.getString());
        if (serializedValue.isBoolean()) return new JSBoolean(serializedValue.getBoolean());
        if (serializedValue.isFunction()) return createJSFunction(serializedValue.getObjectId(), context);
        if (serializedValue.isBooleanObject()) return createJSBooleanObject(serializedValue.getObjectId(),
                context);
        throw new IllegalArgumentException("Failed to create JSValue from " + serializedValue);
    }

    static JSObject createJSObject(long objectId, JSContext context) {
        return new JSObject(objectId, context);
    }

    static JSNumberObject createJSNumberObject(long objectId, JSContext context) {
        return new JSNumberObject(objectId, context);
    }

    static JSStringObject createJSStringObject(long objectId, JSContext context) {
        return new JSStringObject(objectId, context);
    }

    static JSBooleanObject createJSBooleanObject(long objectId, JSContext context) {
        return new JSBooleanObject(objectId, context);
    }

    static JSArray createJSArray(long objectId, JSContext context) {
        return new JSArray(objectId, context);
    }

    static JSFunction createJSFunction(long objectId, JSContext context) {
        return new JSFunction(objectId, context);
    }
}
