/*
 * Checked exception pairing a message with its cause; it adds no fields or behaviour of its own.
 */
package com.syvafen.android.exception;

public class PicassoException extends Exception {
    public PicassoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
