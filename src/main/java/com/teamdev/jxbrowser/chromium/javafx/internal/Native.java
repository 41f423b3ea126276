package com.teamdev.jxbrowser.chromium.javafx.internal;

import com.teamdev.jxbrowser.chromium.internal.ReflectionUtil;

import javafx.stage.Window;

/**
 * Access to the native window behind a JavaFX window, through the window's toolkit peer.
 */
public class Native {
    /**
     * Holds no state, so one eager instance serves all windows.
     */
    private static final Native instance = new Native();

    public static Native getInstance() {
        return instance;
    }

    private Native() {
    }

    /**
     * The window must be showing, since only a shown window has a peer.
     */
    public long getWindowHandle(Window window) {
        // Each step is a non-public toolkit method reached by name through reflection. The names
        // must exist in the JavaFX runtime in use.
        Object peer = ReflectionUtil.invokeMethod(window, "getPeer");
        Object platformWindow = ReflectionUtil.invokeMethod(peer, "getPlatformWindow");
        Long handle = ReflectionUtil.invokeMethod(platformWindow, "getNativeWindow");
        // Unboxing a null handle throws NullPointerException.
        return handle;
    }
}
