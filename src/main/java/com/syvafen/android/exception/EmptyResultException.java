/*
 * Unchecked exception type with no fields, constructors or message of its own.
 */
package com.syvafen.android.exception;

public class EmptyResultException extends RuntimeException {
}
