/*
 * Adds the frame id, and whether that frame is the main one, to a browser load event. The finish,
 * fail and provisional load events extend it.
 */
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * A load event of one frame of a browser.
 */
public class FrameLoadEvent extends LoadEvent {
    private final long frameId;
    private final boolean mainFrame;

    public FrameLoadEvent(Browser browser, long frameId, boolean mainFrame) {
        super(browser);
        this.frameId = frameId;
        this.mainFrame = mainFrame;
    }

    public long getFrameId() {
        return frameId;
    }

    public boolean isMainFrame() {
        return mainFrame;
    }
}
