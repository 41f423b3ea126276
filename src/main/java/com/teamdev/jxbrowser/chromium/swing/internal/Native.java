package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.Environment;

import java.awt.Component;
import java.lang.reflect.Field;

/**
 * Platform access to the native window of an AWT component: NativeWin on Windows, NativeLinux
 * elsewhere.
 */
public abstract class Native {
    /**
     * Created lazily, once, under the class lock taken by the synchronized getInstance.
     */
    private static Native instance;

    public static synchronized Native getInstance() {
        if (instance == null) {
            // Every system other than Windows, macOS included, gets NativeLinux.
            instance = Environment.isWindows() ? new NativeWin() : new NativeLinux();
        }
        return instance;
    }

    /**
     * Returns the native handle of the window that shows the component, or 0.
     */
    public abstract long getWindowHandle(Component component);

    /**
     * Reads the component's peer; Component.getPeer() is gone since Java 9. Needs
     * --add-opens java.desktop/java.awt=ALL-UNNAMED.
     */
    static Object getPeer(Component component) {
        try {
            Field peer = Component.class.getDeclaredField("peer");
            // Without the add-opens flag this throws InaccessibleObjectException, which is
            // unchecked and not caught below.
            peer.setAccessible(true);
            return peer.get(component);
        } catch (NoSuchFieldException e) {
            // Both failures surface as an unchecked exception rather than a 0 handle.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
