package com.teamdev.jxbrowser.chromium.swing.internal.events;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Listener of the repaints of a lightweight widget.
 */
public interface LightWeightWidgetListener {
    /**
     * Called after the widget's image was updated in the given rectangle; both are in device
     * pixels, the size is the whole view's.
     */
    void onRepaint(Rectangle updatedRect, Dimension viewSize);
}
