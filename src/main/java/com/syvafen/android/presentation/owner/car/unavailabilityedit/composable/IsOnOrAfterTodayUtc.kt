/*
 * Tests whether an epoch-millis value falls on or after the start of the current UTC day; midnight
 * UTC today itself counts.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

internal object IsOnOrAfterTodayUtc : (Long) -> Boolean {
    override fun invoke(selectedEpochMillis: Long): Boolean {
        return Instant.ofEpochMilli(selectedEpochMillis) >= LocalDate.now()
            .atStartOfDay(ZoneOffset.UTC)
            .toInstant()
    }
}
