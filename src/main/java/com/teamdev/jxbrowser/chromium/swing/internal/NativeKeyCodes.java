package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.NativeModifiers;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts between AWT key codes and the native (Windows virtual-key) codes, and from native key
 * event types and modifiers to AWT ones.
 */
public class NativeKeyCodes {
    /**
     * Java to native, and native back to Java. Both are filled once in the static block and only
     * read afterwards.
     */
    private static final Map<Integer, Integer> nativeKeyCodes = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> javaKeyCodes = new HashMap<Integer, Integer>();

    static {
        // Letters, digits, F1-F12, the numeric keypad, arrows and the basic control keys have the
        // same code on both sides.
        for (int code = KeyEvent.VK_A; code <= KeyEvent.VK_Z; code++) {
            put(code, code);
        }
        for (int code = KeyEvent.VK_0; code <= KeyEvent.VK_9; code++) {
            put(code, code);
        }
        for (int code = KeyEvent.VK_F1; code <= KeyEvent.VK_F12; code++) {
            put(code, code);
        }
        for (int code = KeyEvent.VK_NUMPAD0; code <= KeyEvent.VK_DIVIDE; code++) {
            put(code, code);
        }
        for (int code = KeyEvent.VK_PAGE_UP; code <= KeyEvent.VK_DOWN; code++) {
            put(code, code);
        }
        // F13-F24 are 0x7C-0x87 natively.
        for (int i = 0; i < 12; i++) {
            // AWT F13 is 0xF000, so the offset is added to each side, e.g. F13 to 0x7C and F24 to
            // 0x87.
            put(KeyEvent.VK_F13 + i, 0x7C + i);
        }
        int[] sameCodes = {KeyEvent.VK_CANCEL, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_TAB,
                KeyEvent.VK_CLEAR, KeyEvent.VK_SHIFT, KeyEvent.VK_CONTROL, KeyEvent.VK_ALT,
                KeyEvent.VK_PAUSE, KeyEvent.VK_CAPS_LOCK, KeyEvent.VK_KANA, KeyEvent.VK_FINAL,
                KeyEvent.VK_KANJI, KeyEvent.VK_ESCAPE, KeyEvent.VK_CONVERT, KeyEvent.VK_NONCONVERT,
                KeyEvent.VK_ACCEPT, KeyEvent.VK_MODECHANGE, KeyEvent.VK_SPACE,
                KeyEvent.VK_NUM_LOCK, KeyEvent.VK_SCROLL_LOCK};
        for (int code : sameCodes) {
            put(code, code);
        }
        // AWT ENTER is 0x0A and DELETE 0x7F, so these need explicit native codes.
        put(KeyEvent.VK_ENTER, 0x0D);
        put(KeyEvent.VK_DELETE, 0x2E);
        put(KeyEvent.VK_PRINTSCREEN, 0x2C);
        put(KeyEvent.VK_INSERT, 0x2D);
        put(KeyEvent.VK_HELP, 0x2F);
        // WINDOWS is put before META, so native 0x5B converts back to VK_WINDOWS.
        put(KeyEvent.VK_WINDOWS, 0x5B);
        put(KeyEvent.VK_META, 0x5B);
        put(KeyEvent.VK_CONTEXT_MENU, 0x5D);
        put(KeyEvent.VK_SEMICOLON, 0xBA);
        // EQUALS is put before PLUS, so native 0xBB converts back to VK_EQUALS.
        put(KeyEvent.VK_EQUALS, 0xBB);
        put(KeyEvent.VK_PLUS, 0xBB);
        put(KeyEvent.VK_COMMA, 0xBC);
        put(KeyEvent.VK_MINUS, 0xBD);
        put(KeyEvent.VK_PERIOD, 0xBE);
        put(KeyEvent.VK_SLASH, 0xBF);
        put(KeyEvent.VK_BACK_QUOTE, 0xC0);
        put(KeyEvent.VK_OPEN_BRACKET, 0xDB);
        put(KeyEvent.VK_BACK_SLASH, 0xDC);
        put(KeyEvent.VK_CLOSE_BRACKET, 0xDD);
        put(KeyEvent.VK_QUOTE, 0xDE);
        // The keypad arrows share the plain arrows' native codes. The plain arrows were put
        // earlier, so those codes convert back to them.
        put(KeyEvent.VK_KP_LEFT, KeyEvent.VK_LEFT);
        put(KeyEvent.VK_KP_UP, KeyEvent.VK_UP);
        put(KeyEvent.VK_KP_RIGHT, KeyEvent.VK_RIGHT);
        put(KeyEvent.VK_KP_DOWN, KeyEvent.VK_DOWN);
        put(KeyEvent.VK_ALT_GRAPH, 0xA5);
    }

    /**
     * The first Java code given for a native code is the one it converts back to.
     */
    private static void put(int javaKeyCode, int nativeKeyCode) {
        // A later put for the same Java code replaces its native code, but never the reverse
        // entry. Put order therefore decides each round trip.
        nativeKeyCodes.put(javaKeyCode, nativeKeyCode);
        if (!javaKeyCodes.containsKey(nativeKeyCode)) {
            javaKeyCodes.put(nativeKeyCode, javaKeyCode);
        }
    }

    /**
     * Returns 0 for a key with no native code. The right Windows key has a code of its own.
     */
    public int toNativeKeyCode(int keyCode, int keyLocation) {
        // META counts as the Windows key.
        boolean windowsKey = keyCode == KeyEvent.VK_WINDOWS || keyCode == KeyEvent.VK_META;
        if (windowsKey && keyLocation == KeyEvent.KEY_LOCATION_RIGHT) {
            return 0x5C;
        }
        Integer nativeKeyCode = nativeKeyCodes.get(keyCode);
        return nativeKeyCode != null ? nativeKeyCode : 0;
    }

    /**
     * Returns VK_UNDEFINED for a native code with no Java key.
     */
    public int toJavaKeyCode(int nativeKeyCode) {
        // 0x5C is in neither map, so it is handled before the lookup.
        if (nativeKeyCode == 0x5C) {
            return KeyEvent.VK_WINDOWS;
        }
        Integer keyCode = javaKeyCodes.get(nativeKeyCode);
        return keyCode != null ? keyCode : KeyEvent.VK_UNDEFINED;
    }

    /**
     * Native key event types carry the AWT event ids, the values sent with forwarded key events.
     */
    public int toJavaEventType(int type) {
        // Only the three AWT key event ids pass. Any other value throws.
        if (type == KeyEvent.KEY_PRESSED || type == KeyEvent.KEY_RELEASED ||
            type == KeyEvent.KEY_TYPED) {
            return type;
        }
        throw new IllegalArgumentException("Unsupported event type: " + type);
    }

    /**
     * Returns the AWT extended modifiers of a native modifiers bit field.
     */
    public int toJavaModifiers(int modifiers) {
        NativeModifiers nativeModifiers = new NativeModifiers(modifiers);
        // E.g. shift and control down give SHIFT_DOWN_MASK | CTRL_DOWN_MASK = 64 | 128 = 192.
        int result = 0;
        if (nativeModifiers.isShiftDown()) {
            result |= InputEvent.SHIFT_DOWN_MASK;
        }
        if (nativeModifiers.isControlDown()) {
            result |= InputEvent.CTRL_DOWN_MASK;
        }
        if (nativeModifiers.isAltDown()) {
            result |= InputEvent.ALT_DOWN_MASK;
        }
        if (nativeModifiers.isAltGraphDown()) {
            result |= InputEvent.ALT_GRAPH_DOWN_MASK;
        }
        if (nativeModifiers.isMetaDown()) {
            result |= InputEvent.META_DOWN_MASK;
        }
        return result;
    }
}
