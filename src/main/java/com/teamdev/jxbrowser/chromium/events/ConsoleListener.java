package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

/**
 * Receives the messages written to the JavaScript console of a browser.
 */
public interface ConsoleListener extends EventListener {
    /**
     * Receives each message as a ConsoleEvent with its level, text, source and line.
     */
    void onMessage(ConsoleEvent event);
}
