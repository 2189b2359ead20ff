package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen
import java.time.OffsetDateTime
import java.util.TimeZone

/** Minutes between two times offered by the picker, the step the default dates are rounded to. */
private const val TIME_STEP_MINUTES = 30L

/**
 * The times of one day the picker offers: every half hour of the selected time's day in the car's
 * time zone, the selected one among them, each with its label.
 */
class OwnerCarUnavailabilityTimePickerState(
    val times: List<OffsetDateTime>,
    val labels: List<String>,
    val selectedIndex: Int,
    val areDatesConflicting: Boolean,
)

/**
 * Builds the picker's times for the day of [time] in [carTimeZone]; recomputed when the time, the
 * conflict flag or the zone changes. A time between two steps selects the step before it.
 */
@Composable
fun rememberOwnerCarUnavailabilityTimePicker(
    time: OffsetDateTime,
    areDatesConflicting: Boolean,
    carTimeZone: TimeZone,
    timeFormatter: (OffsetDateTime) -> String,
): OwnerCarUnavailabilityTimePickerState = remember(time, areDatesConflicting, carTimeZone) {
    val zone = carTimeZone.toZoneId()
    val day = time.atZoneSameInstant(zone).toLocalDate()
    val startOfDay = day.atStartOfDay(zone)
    val times = generateSequence(startOfDay) { it.plusMinutes(TIME_STEP_MINUTES) }
        .takeWhile { it.toLocalDate() == day }
        .map { it.toOffsetDateTime() }
        .toList()
    val selectedIndex = times.indexOfLast { !it.isAfter(time) }.coerceAtLeast(0)
    OwnerCarUnavailabilityTimePickerState(
        times = times,
        labels = times.map(timeFormatter),
        selectedIndex = selectedIndex,
        areDatesConflicting = areDatesConflicting,
    )
}

/**
 * The inline list of times under a time pill, shown while the pill is checked. Picking a time
 * reports it through [onTimeChange]; the selected time shows in the error colour while the dates
 * conflict.
 */
@Composable
fun OwnerCarUnavailabilityTimePicker(
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    timePickerState: OwnerCarUnavailabilityTimePickerState,
    borderVisible: Boolean = false,
    onTimeChange: (OffsetDateTime) -> Unit,
) {
    AnimatedVisibility(
        visible = isChecked,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut()
    ) {
        val listState = rememberLazyListState(
            initialFirstVisibleItemIndex = timePickerState.selectedIndex
        )
        LazyColumn(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.Spacing.SIZE_200)
                .ifThen(borderVisible) {
                    border(
                        width = Dimens.STROKE_100,
                        color = CobaltTheme.colors.strokeBase,
                        shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150),
                    )
                },
            state = listState,
        ) {
            itemsIndexed(timePickerState.times) { index, slot ->
                val isSelected = index == timePickerState.selectedIndex
                Text(
                    text = timePickerState.labels[index],
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onTimeChange(slot) }
                        .padding(vertical = Dimens.Spacing.SIZE_100),
                    textAlign = TextAlign.Center,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                    color = when {
                        isSelected && timePickerState.areDatesConflicting -> CobaltTheme.colors.textError
                        isSelected -> CobaltTheme.colors.textAccent
                        else -> CobaltTheme.colors.textBase
                    },
                    style = CobaltTheme.typography.bodyMedium,
                )
            }
        }
    }
}
