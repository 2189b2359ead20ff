/*
 * Checked exception with no fields or message, so callers must declare or catch it.
 */
package com.syvafen.android.exception;

public class NetworkException extends Exception {
}
