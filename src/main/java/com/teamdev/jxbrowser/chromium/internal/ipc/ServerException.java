package com.teamdev.jxbrowser.chromium.internal.ipc;

/**
 * Thrown when the socket server fails to start, accept a connection or stop.
 */
public class ServerException extends RuntimeException {

    /**
     * Unchecked; the cause keeps the socket failure behind the error.
     */
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
