package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

/**
 * A message written to the JavaScript console: its level, text, and the source and line it comes
 * from.
 */
public final class ConsoleEvent extends EventObject {
    private final Level level;
    private final int lineNumber;
    private final String message;
    private final String source;

    public ConsoleEvent(Browser browser, Level level, int lineNumber, String message, String source) {
        // The browser becomes the event source, and getBrowser casts it back.
        super(browser);
        this.level = level;
        this.lineNumber = lineNumber;
        this.message = message;
        this.source = source;
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }

    public Level getLevel() {
        return level;
    }

    /**
     * The line in the source script, as reported with the message.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the URL of the script the message comes from.
     */
    public String getSourceName() {
        return source;
    }

    /**
     * The console message levels, with Chromium's log severity values.
     */
    public enum Level {
        /**
         * DEBUG is -1, so the values run from -1 to 2 rather than starting at zero.
         */
        DEBUG(-1),
        LOG(0),
        WARNING(1),
        ERROR(2);

        private final int value;

        Level(int value) {
            this.value = value;
        }

        /**
         * Maps Chromium's severity back; any value outside -1 to 2 throws
         * IllegalArgumentException.
         */
        public static Level valueOf(int value) {
            for (Level level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            throw new IllegalArgumentException("Unsupported value: " + value);
        }
    }
}
