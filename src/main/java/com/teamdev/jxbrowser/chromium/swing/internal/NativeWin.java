/*
 * Finds the native window handle for a component. It starts at the component and walks up its
 * parents, returning the value getHWnd gives, read reflectively, for the first one whose AWT peer
 * is a sun.awt.windows.WComponentPeer.
 */
package com.teamdev.jxbrowser.chromium.swing.internal;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NativeWin extends Native {
    @Override
    public long getWindowHandle(Component component) {
        // Returns 0 for a null component, and also when no component in the parent chain has a
        // matching peer that yields a Long.
        if (component == null) return 0;

        try {
            Class<?> clazz = Class.forName("sun.awt.windows.WComponentPeer");
            Component current = component;

            while (current != null) {
                Object peer = getPeer(current);
                // A null peer, or one of another class, fails isInstance, so that component is
                // skipped and its parent tried.
                if (clazz.isInstance(peer)) {
                    Method method = peer.getClass().getMethod("getHWnd");
                    Object result = method.invoke(peer);
                    if (result instanceof Long) {
                        return (Long) result;
                    }
                }
                current = current.getParent();
            }
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } catch (InvocationTargetException ex) {
            throw new RuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }

        return 0;
    }
}
