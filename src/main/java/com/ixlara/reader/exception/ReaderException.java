/*
 * Checked exception for reader failures, carrying a message and, through the second constructor,
 * an underlying cause.
 */
package com.ixlara.reader.exception;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }

    public ReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
