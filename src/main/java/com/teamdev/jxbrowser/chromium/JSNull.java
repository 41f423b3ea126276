/*
 * JSValue whose isNull returns true, standing for JavaScript null.
 */
package com.teamdev.jxbrowser.chromium;

final class JSNull extends JSValue {
    @Override
    public final boolean isNull() {
        return true;
    }
}
