package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when the render process of a browser is created and when it is gone, e.g. crashed.
 */
public interface RenderListener extends EventListener {
    void onRenderCreated(RenderEvent event);

    /**
     * The event carries the exit code and the termination status.
     */
    void onRenderGone(RenderEvent event);
}
