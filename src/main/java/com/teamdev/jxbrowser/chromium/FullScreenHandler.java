package com.teamdev.jxbrowser.chromium;

/**
 * Hears when a web page enters or leaves full screen mode.
 */
public interface FullScreenHandler {
    /**
     * Undo in onFullScreenExit whatever the handler changes here.
     */
    void onFullScreenEnter();

    void onFullScreenExit();
}
