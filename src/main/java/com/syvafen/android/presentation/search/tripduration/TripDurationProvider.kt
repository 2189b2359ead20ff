/*
 * Turns a trip's start and end into display text, with one implementation per region.
 */
package com.syvafen.android.presentation.search.tripduration

import java.util.Date

interface TripDurationProvider {
    fun formatTripDuration(startDate: Date, endDate: Date): String
}
