/*
 * Gets the native X window id of a component's top-level window, and requests focus for a window,
 * by calling methods reflectively on the AWT peer that getPeer returns.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.internal.ReflectionUtil;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public class NativeLinux extends Native {
    @Override
    public long getWindowHandle(Component component) {
        Window parent = SwingUtilities.getWindowAncestor(component);
        if (parent != null) {
            Object peer = getPeer(parent);
            Object result = ReflectionUtil.invokeMethod(peer, "getWindow");
            // Returns 0 when the component has no window ancestor or getWindow yields anything but
            // a Long.
            if (result instanceof Long) {
                return (Long) result;
            }
        }
        return 0;
    }

    public void focusWindow(Window window) {
        if (window != null) {
            Object peer = getPeer(window);
            // Focus goes through the peer's focus proxy object rather than the peer itself.
            Object result = ReflectionUtil.invokeMethod(peer, "getFocusProxy");
            ReflectionUtil.invokeMethod(result, "xRequestFocus");
        }
    }
}
