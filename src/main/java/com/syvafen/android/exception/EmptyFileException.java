/*
 * IOException subtype carrying only a caller-supplied message, so callers can catch it apart from
 * other I/O errors.
 */
package com.syvafen.android.exception;

import java.io.IOException;

public class EmptyFileException extends IOException {
    public EmptyFileException(String message) {
        super(message);
    }
}
