package com.me.itom.ndm.conf.xmlparser;

/**
 * Raised when a device configuration or template is missing, not well-formed or not valid.
 */
public class ConfParsingException extends Exception {
    public ConfParsingException(String message) {
        super(message);
    }

    public ConfParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
