/*
 * Exception that carries the maximum allowed duration in days for callers to report.
 */
package com.syvafen.android.domain.rental.extension

class RentalExtensionDurationException(val maxDurationInDays: Int) :
    Exception()
