/*
 * Keeps the chosen extension date and time in step with a day picker and a time picker, both built
 * from a flat list of allowed date-times. The list is grouped by calendar day once. The day picker
 * lists those days, and the time picker lists the times of the chosen day, which selectDateTime
 * rebuilds. selectedDateTime is Compose state, so anything reading it recomposes when
 * selectDateTime or selectTime changes it. Entries in unavailableDates are only struck through;
 * this class does not stop anyone from choosing them.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.style.TextDecoration
import com.syvafen.android.presentation.common.composable.picker.ComposePickerViewStateProvider
import com.syvafen.android.presentation.common.composable.picker.PickerItem
import com.syvafen.android.presentation.common.composable.picker.PickerState
import com.raltatia.timber.Timber
import java.time.LocalDate
import java.time.OffsetDateTime

class ExtensionDateTimePickerState(
    dateTimes: List<OffsetDateTime>,
    private val unavailableDates: List<OffsetDateTime>,
    private val dateFormatter: (LocalDate) -> String,
    private val timeFormatter: (OffsetDateTime) -> String,
    value: OffsetDateTime
) : ComposePickerViewStateProvider {
    /**
     * Starts as the given value even if that value is not one of the listed times; selectDateTime
     * later replaces it with the entry of times that findNearestTimeIndex picks.
     */
    var selectedDateTime: OffsetDateTime by mutableStateOf(value)

    /**
     * groupBy keeps first-seen order for the days and for the times within each day, so the picker
     * order follows the input. For example, day A 10:00, day A 14:00, day B 09:00 gives two days,
     * holding two times and one time.
     */
    private val localDateMap: Map<LocalDate, List<OffsetDateTime>> =
        dateTimes.groupBy { it.toLocalDate() }

    /**
     * Same order as the day picker items, so a day picker index maps straight to a day here.
     */
    private val dates: List<LocalDate>
    /**
     * Times of the currently chosen day. Time picker indices refer into this list, so it is
     * swapped together with timePickerState.
     */
    private var times: List<OffsetDateTime>

    val datePickerState: PickerState
    /**
     * Wrapped in MutableState because the whole time PickerState is replaced on every day change,
     * while the day picker's state is built only once.
     */
    val timePickerState: MutableState<PickerState>

    init {
        val value = value.toLocalDate()

        // Fails at once when the initial value's day has no times. An empty dateTimes list always
        // ends up here, with start and end printed as null.
        if (!localDateMap.containsKey(value)) {
            val start = localDateMap.keys.firstOrNull()
            val end = localDateMap.keys.lastOrNull()
            throw IllegalArgumentException("$value is not part of [$start, $end]")
        }

        val datePickerItems = buildDatePickerItems()
        val timePickerItems = buildTimePickerItems(value)
        dates = localDateMap.keys.toList()
        times = localDateMap.getValue(value)
        datePickerState = PickerState(datePickerItems, findNearestDateIndex(value, dates))
        timePickerState = mutableStateOf(
            PickerState(timePickerItems, findNearestTimeIndex(selectedDateTime, times))
        )
    }

    private fun buildDatePickerItems(): List<PickerItem> {
        return localDateMap.entries.map { toPickerItem(it, dateFormatter, unavailableDates) }
    }

    fun buildTimePickerItems(date: LocalDate): List<PickerItem> {
        return localDateMap.getValue(date).map { toPickerItem(it, timeFormatter, unavailableDates) }
    }

    /**
     * Takes a day picker index and throws if that index lies outside dates. It keeps
     * selectedDateTime on the new day by taking the entry of times at the index
     * findNearestTimeIndex returns. It then publishes a new time PickerState at that same index.
     */
    fun selectDateTime(index: Int) {
        Timber.d("selectDateTime $index : ${dates[index]} / ${localDateMap[dates[index]]}")

        val selectedDate = dates[index]
        times = localDateMap.getValue(selectedDate)
        val timePickerItems = buildTimePickerItems(selectedDate)
        val selectedTime = findNearestTimeIndex(selectedDateTime, times)

        val selectedDateTime = times[selectedTime]
        // Skips the write and the log when the time is unchanged.
        if (this.selectedDateTime != selectedDateTime) {
            this.selectedDateTime = selectedDateTime
            Timber.v("> selectedDateTime=${this.selectedDateTime} / $selectedDateTime")
        }

        this.timePickerState.value = PickerState(
            timePickerItems,
            selectedTime
        )
    }

    /**
     * The index refers to the times of the day last set by init or selectDateTime.
     */
    fun selectTime(index: Int) {
        Timber.d("selectTime $index : ${times[index]}")

        val selectedDateTime = times[index]
        if (this.selectedDateTime != selectedDateTime) {
            this.selectedDateTime = selectedDateTime
            Timber.v("> selectedDateTime=${this.selectedDateTime} / $selectedDateTime")
        }
    }

    // A date is struck through only when all of its times are unavailable
    private fun toPickerItem(
        entry: Map.Entry<LocalDate, List<OffsetDateTime>>,
        formatter: (LocalDate) -> String,
        unavailable: List<OffsetDateTime>
    ) = PickerItem(
        formatter.invoke(entry.key),
        getDecoration(unavailable.containsAll(entry.value))
    )

    /**
     * A single time is struck through when that exact OffsetDateTime appears in unavailable.
     * Matching uses equals, so the same instant with a different offset does not match.
     */
    private fun toPickerItem(
        time: OffsetDateTime,
        formatter: (OffsetDateTime) -> String,
        unavailable: List<OffsetDateTime>
    ) = PickerItem(
        formatter.invoke(time),
        getDecoration(unavailable.contains(time))
    )

    /**
     * Null means no decoration, which leaves the picker's default text style.
     */
    private fun getDecoration(isUnavailable: Boolean): TextDecoration? {
        return if (isUnavailable) TextDecoration.LineThrough else null
    }
}

@Composable
fun rememberExtensionDateTimePicker(
    dates: List<OffsetDateTime>,
    unavailableDates: List<OffsetDateTime>,
    dateFormatter: (LocalDate) -> String,
    timeFormatter: (OffsetDateTime) -> String,
    value: OffsetDateTime
): ExtensionDateTimePickerState {
    // Rebuilds the state only when dates or unavailableDates change. New formatters or a new value
    // on their own keep the old state and its current selection.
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
