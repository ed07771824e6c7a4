package com.me.itom.ndm.conf;

/**
 * Raised when a poll cannot be collected, for example when no credential is available.
 */
public class ConfException extends Exception {
    public ConfException(String message) {
        super(message);
    }

    public ConfException(String message, Throwable cause) {
        super(message, cause);
    }
}
