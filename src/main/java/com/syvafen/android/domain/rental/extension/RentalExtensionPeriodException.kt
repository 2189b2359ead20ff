/*
 * Bare exception with no message or fields, identified only by its class.
 */
package com.syvafen.android.domain.rental.extension

class RentalExtensionPeriodException : Exception()
