package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.LocalDate
import java.time.OffsetDateTime

@Composable
fun rememberExtensionDateTimePicker(
    dates: List<OffsetDateTime>,
    unavailableDates: List<OffsetDateTime>,
    dateFormatter: (LocalDate) -> String,
    timeFormatter: (OffsetDateTime) -> String,
    value: OffsetDateTime
): ExtensionDateTimePickerState {
    // Keyed only on dates and unavailableDates, so a new value or new formatters keep the old
    // state until one of those lists changes.
    return remember(dates, unavailableDates) {
        ExtensionDateTimePickerState(
            dates,
            unavailableDates,
            dateFormatter,
            timeFormatter,
            value
        )
    }
}
