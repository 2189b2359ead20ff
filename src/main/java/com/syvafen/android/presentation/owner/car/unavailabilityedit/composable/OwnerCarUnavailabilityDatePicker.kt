/*
 * Shows an inline date picker that expands and fades in or out with `visible` and reports each
 * selected day to the caller. The starting selection comes from `dateTime`, with its local date
 * and time moved to UTC, and only days that `dateValidator` accepts can be picked. Selection
 * changes go from the picker state through an effect to `onDateChange`.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import com.raltatia.cobalt.presentation.composable.DefaultDivider
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.time.OffsetDateTime
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OwnerCarUnavailabilityDatePicker(
    dateTime: OffsetDateTime,
    visible: Boolean = false,
    showDivider: Boolean = false,
    dateValidator: (Long) -> Boolean,
    onDateChange: (Long) -> Unit
) {
    // The initial values apply only when the state is first created, so a later change to
    // `dateTime` does not move the selection. Keeping the local time means 01:00 at +02:00 stays
    // on its own day, whereas converting the instant would give 23:00 UTC on the previous day.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = dateTime
            .atZoneSimilarLocal(TimeZone.getTimeZone("UTC").toZoneId()) // DatePicker expects a UTC date time
            .toInstant()
            .toEpochMilli(),
        selectableDates = object : SelectableDates {
            // The picker calls this with UTC millis for each day it shows, and returning false
            // disables that day.
            override fun isSelectableDate(utcTimeMillis: Long) = dateValidator(utcTimeMillis)
        }
    )

    val selectedDateMillis = state.selectedDateMillis
    // The effect is keyed on the selection, so it runs on the first composition and after every
    // change, while a null selection is never reported.
    LaunchedEffect(selectedDateMillis) {
        state.selectedDateMillis?.let(onDateChange)
    }

    // The state lives outside the animation, so hiding and showing the picker keeps its selection.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            DatePicker(
                state = state,
                title = null,
                headline = null,
                showModeToggle = false,
                colors = DatePickerDefaults.colors(
                    weekdayContentColor = CobaltTheme.colors.textSubdued,
                    yearContentColor = CobaltTheme.colors.textBase,
                    currentYearContentColor = CobaltTheme.colors.textAccent,
                    selectedYearContentColor = CobaltTheme.colors.textOwner,
                    selectedYearContainerColor = CobaltTheme.colors.backgroundAccent,
                    dayContentColor = CobaltTheme.colors.textBase,
                    selectedDayContentColor = CobaltTheme.colors.textOwner,
                    selectedDayContainerColor = CobaltTheme.colors.backgroundAccent,
                    todayContentColor = CobaltTheme.colors.textAccent,
                    todayDateBorderColor = CobaltTheme.colors.backgroundAccent
                )
            )
            if (showDivider) {
                DefaultDivider()
            }
        }
    }
}
