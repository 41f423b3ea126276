package com.teamdev.jxbrowser.chromium;

/**
 * Represents a JavaScript <code>undefined</code> value.
 *
 */
public final class JSUndefined extends JSValue {

    /**
     * @return {@code true} since this class represents the undefined JavaScript value.
     */
    @Override
    public final boolean isUndefined() {
        // Holds no state, so every instance stands for the same undefined value.
        return true;
    }

}
