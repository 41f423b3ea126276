package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Hears when the status text of a browser changes.
 */
public interface StatusListener extends EventListener {
    /**
     * Called each time the status text changes, with the new text.
     */
    void onStatusChange(StatusEvent event);
}
