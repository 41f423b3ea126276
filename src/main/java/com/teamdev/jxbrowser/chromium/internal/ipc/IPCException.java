package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Thrown when the IPC or the Chromium process cannot be started, reached or stopped.
 */
public class IPCException extends RuntimeException {

    public IPCException(String message) {
        super(message);
    }

    /**
     * Use this form to keep the underlying failure as the cause.
     */
    public IPCException(String message, Throwable cause) {
        super(message, cause);
    }
}
