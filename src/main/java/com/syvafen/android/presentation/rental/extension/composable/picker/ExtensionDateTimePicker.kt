/*
 * Shows two equally wide pickers side by side, one for the day and one for the time, both driven
 * by an ExtensionDateTimePickerState. Selection changes flow back into that state through effects
 * keyed on each picker's selected index. Choosing a day replaces the time picker's state, and that
 * makes the second picker recompose with the new day's times.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.syvafen.android.presentation.common.composable.picker.ComposePicker

@Composable
fun ExtensionDateTimePicker(
    modifier: Modifier = Modifier,
    state: ExtensionDateTimePickerState,
    enabled: Boolean = true
) {

    // Runs again whenever the day index changes. selectDateTime then rebuilds the time list and
    // may move selectedDateTime onto the new day.
    LaunchedEffect(state.datePickerState.selectedIndex) {
        state.selectDateTime(state.datePickerState.selectedIndex)
    }
    // The key reads the current time PickerState, so this effect also follows a state that
    // selectDateTime has just replaced.
    LaunchedEffect(state.timePickerState.value.selectedIndex) {
        state.selectTime(state.timePickerState.value.selectedIndex)
    }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        ComposePicker(
            modifier = Modifier
                .weight(1F)
                .testTag("EXTENSION_DATETIME_PICKER_DAY"),
            state = state.datePickerState,
            enabled = enabled
        )
        ComposePicker(
            modifier = Modifier
                .weight(1F)
                .testTag("EXTENSION_DATETIME_PICKER_TIME"),
            state = state.timePickerState.value,
            enabled = enabled
        )
    }
}
