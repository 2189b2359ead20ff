/*
 * Bare exception with no message, cause or fields; callers can tell it apart only by its class.
 */
package com.syvafen.android.domain.rental.extension

class RentalExtensionAvailabilityException : Exception()
