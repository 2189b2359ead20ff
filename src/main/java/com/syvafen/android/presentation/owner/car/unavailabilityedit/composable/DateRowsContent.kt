/*
 * Emits the date part of the unavailability editor: a full-day toggle, a divider, then one
 * date-time row for the start and one for the end. Each row gets its picker state, its current
 * date-time from the view state, and callbacks that turn checkbox taps and picker results into
 * calls on the setters passed in. Toggles do nothing while the mode is read-only. Date or time
 * picks build a new OffsetDateTime that goes to onStartChange or onEndChange. The lambdas read the
 * state captured at construction at the moment they run.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.compose.runtime.Composable

import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditViewState
import com.syvafen.android.presentation.owner.car.unavailabilityedit.isReadOnly
import com.raltatia.cobalt.presentation.composable.DefaultDivider

import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZonedDateTime
import java.util.TimeZone

internal class DateRowsContent(
    private val uiState: OwnerCarUnavailabilityEditViewState,
    private val setIsFullDayUnavailability: (Boolean) -> Unit,
    private val startTimePickerState: OwnerCarUnavailabilityTimePickerState,
    private val endTimePickerState: OwnerCarUnavailabilityTimePickerState,
    private val setIsStartDateChecked: (Boolean) -> Unit,
    private val setIsStartHourChecked: (Boolean) -> Unit,
    private val onStartChange: (OffsetDateTime) -> Unit,
    private val setIsEndDateChecked: (Boolean) -> Unit,
    private val setIsEndHourChecked: (Boolean) -> Unit,
    private val onEndChange: (OffsetDateTime) -> Unit,
) {
    @Composable
    operator fun invoke() {
        FullDayUnavailabilityRow(
            state = uiState,
            setIsFullDayUnavailability = setIsFullDayUnavailability
        )
        DefaultDivider()
        // Date picks must carry non-null millis, because a null throws at the !! below. The millis
        // are read as a UTC wall-clock day and re-zoned to the car zone, keeping that wall clock.
        // A pick at UTC midnight of day D thus gives D 00:00 in the car zone, and the current
        // start's hour and minute then replace that, for example 14:30. Time picks keep the
        // start's date, offset and seconds and swap only the hour and minute.
        DateTimeRow(
            state = uiState,
            timePickerState = startTimePickerState,
            time = uiState.startDate,
            labelTextResId = R.string.owner_calendar_unavailability_editor_start_date_title,
            isDateChecked = uiState.formState.isStartDateChecked,
            isTimeChecked = uiState.formState.isStartHourChecked,
            onDateChecked = {
                if (!uiState.carUnavailabilityMode.isReadOnly()) {
                    // Passes the negation of the flag captured in uiState, so each tap flips it
                    // relative to the state this instance was built with.
                    setIsStartDateChecked(!uiState.formState.isStartDateChecked)
                }
            },
            onTimeChecked = {
                if (!uiState.carUnavailabilityMode.isReadOnly()) {
                    // Same flip for the start hour flag; in read-only mode no setter is called.
                    setIsStartHourChecked(!uiState.formState.isStartHourChecked)
                }
            },
            onDateChange = {
                // The picked day comes as UTC millis; keep that calendar day in the car's time zone
                // and retain the currently selected time.
                val newStartDate = ZonedDateTime.of(
                    LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(it!!),
                        TimeZone.getTimeZone("UTC").toZoneId()
                    ),
                    uiState.carTimeZone.toZoneId()
                ).toOffsetDateTime()
                    .withHour(uiState.startDate.hour)
                    .withMinute(uiState.startDate.minute)
                    .withMinute(uiState.startDate.minute)
                onStartChange(newStartDate)
            },
            onTimeChange = {
                val newStartDate = uiState.startDate.withHour(it.hour).withMinute(it.minute)
                onStartChange(newStartDate)
            }
        )
        // Mirrors the start row for the end date-time and feeds onEndChange; the same non-null and
        // offset rules apply.
        DateTimeRow(
            state = uiState,
            timePickerState = endTimePickerState,
            time = uiState.endDate,
            labelTextResId = R.string.owner_calendar_unavailability_editor_end_date_title,
            isDateChecked = uiState.formState.isEndDateChecked,
            onDateChecked = {
                if (!uiState.carUnavailabilityMode.isReadOnly()) {
                    setIsEndDateChecked(!uiState.formState.isEndDateChecked)
                }
            },
            isTimeChecked = uiState.formState.isEndHourChecked,
            onTimeChecked = {
                if (!uiState.carUnavailabilityMode.isReadOnly()) {
                    // Flips the end hour flag from its captured value; in read-only mode no setter
                    // is called.
                    setIsEndHourChecked(!uiState.formState.isEndHourChecked)
                }
            },
            onDateChange = {
                val newEndDate = ZonedDateTime.of(
                    LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(it!!),
                        TimeZone.getTimeZone("UTC").toZoneId()
                    ),
                    uiState.carTimeZone.toZoneId()
                ).toOffsetDateTime()
                    .withHour(uiState.endDate.hour)
                    .withMinute(uiState.endDate.minute)
                onEndChange(newEndDate)
            },
            onTimeChange = {
                val newEndDate = uiState.endDate.withHour(it.hour).withMinute(it.minute)
                onEndChange(newEndDate)
            }
        )
    }
}
