package com.teamdev.jxbrowser.chromium.internal.ipc.message;

/**
 * The zoom steps sent in SetZoomMessage: out one step, back to the default, in one step.
 */
public enum PageZoom {
    /**
     * Codes differ from ordinals: PAGE_ZOOM_OUT is -1 but has ordinal 0, so use getValue.
     */
    PAGE_ZOOM_OUT(-1),
    PAGE_ZOOM_RESET(0),
    PAGE_ZOOM_IN(1);

    private final int value;

    PageZoom(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
