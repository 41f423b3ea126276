/*
 * Immutable report of a proxy auto-config script error, passed to NetworkDelegate.onPACScriptError
 * with the line where it occurred and the error text.
 */
package com.teamdev.jxbrowser.chromium;

/**
 * Describes an error in the proxy auto-config (PAC) script.
 */
public final class PACScriptErrorParams {
    private final int lineNumber;
    private final String errorText;

    public PACScriptErrorParams(int lineNumber, String errorText) {
        this.lineNumber = lineNumber;
        this.errorText = errorText;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String toString() {
        // Only errorText is quoted; lineNumber prints as a bare int.
        return "PACScriptErrorParams{" +
                "lineNumber=" + lineNumber +
                ", errorText='" + errorText + '\'' +
                '}';
    }
}
