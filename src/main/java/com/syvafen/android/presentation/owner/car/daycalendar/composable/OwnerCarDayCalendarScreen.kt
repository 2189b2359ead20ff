/*
 * Renders one day of a car's schedule as a vertically scrolling 24-hour timeline. The screen
 * composable chooses an error, loading or content view from the view model's state. The content
 * places an hour sidebar beside an event grid, and both use one shared row height, so each hour
 * label lines up with a grid line. Each event is placed by turning its minutes since midnight into
 * a vertical offset and its minutes on this day into a height. The add button is shown only for
 * days that are not in the past, and it reports no selected event.
 */
package com.syvafen.android.presentation.owner.car.daycalendar.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.syvafen.android.R
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.endDateOfDay
import com.syvafen.android.data.model.owner.calendar.getVerticalCornerConfiguration
import com.syvafen.android.data.model.owner.calendar.startDateOfDay
import com.syvafen.android.presentation.calendar.EventBox
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.owner.car.daycalendar.OwnerCarDayCalendarViewModel
import com.syvafen.android.utils.DateUtils
import com.syvafen.android.utils.DateUtils.isInPast
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime

/**
 * Goes sp to px to dp at the current density, so text sizes can be added to dp spacing when sizing
 * a row.
 */
@Composable
private fun spToDp(sp: TextUnit) = LocalDensity.current.run { sp.toPx().toDp() }

@Composable
fun OwnerCarDayCalendarScreen(
    uiState: OwnerCarDayCalendarViewModel.ViewState,
    getCarEvents: () -> Unit,
    onFabClick: (selectedEvent: CarEvent?) -> Unit,
    onCloseClick: () -> Unit,
    onEventClick: (carEvent: CarEvent) -> Unit,
) {
    Scaffold(topBar = {
        val context = LocalContext.current

        ExtendedTopAppBar(
            configuration = ExtendedTopAppBarConfiguration().navigation(
                NavigationType.UP,
            ) {
                onCloseClick()
            },
            title = DateUtils.formatLocaleDate(
                context,
                uiState.dayDate,
                "EEE d MMM yyyy"
            )
        )
    }) {
        // An error wins over loading, and the retry action re-requests the events; when there is
        // no error, no loading and no value, the scaffold body stays empty.
        if (uiState.error != null) {
            ErrorView(
                error = uiState.error,
                action = getCarEvents
            )
        } else if (uiState.isLoading) {
            Loader()
        } else if (uiState.value != null) {
            // Only this branch applies the scaffold's inner padding, so the timeline starts below
            // the top bar.
            OwnerCarDayCalendar(
                modifier = Modifier.padding(it),
                dayDate = uiState.dayDate,
                carEvents = uiState.value.events,
                onFabClick = onFabClick,
                onEventClick = onEventClick
            )
        }
    }
}

@Composable
fun OwnerCarDayCalendar(
    modifier: Modifier = Modifier,
    dayDate: LocalDate,
    carEvents: List<CarEvent>?,
    onFabClick: (selectedEvent: CarEvent?) -> Unit,
    onEventClick: (carEvent: CarEvent) -> Unit,
) {
    // The height of one hour is room for a medium and a small line of text plus spacing. The
    // sidebar and the grid both take this value, and minute height derives from it, so changing it
    // rescales the whole timeline together.
    val rowHeight =
        spToDp(CobaltTheme.typography.bodyMedium.fontSize) + spToDp(CobaltTheme.typography.bodySmall.fontSize) + Dimens.Spacing.SIZE_300

    // The button is drawn in this outer Box, outside the scrolling Row, so it stays pinned while
    // the hours scroll.
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            HoursSidebar(rowHeight)

            CarEventGrid(
                dayDate = dayDate,
                carEvents = carEvents,
                rowHeight = rowHeight,
                onEventClick = onEventClick
            )
        }

        // For days that isInPast reports as past, no new unavailability can be started from this
        // screen.
        if (!dayDate.isInPast()) {
            AddCarUnavailabilityFab(onClick = onFabClick)
        }
    }
}

@Composable
private fun HoursSidebar(rowHeight: Dp) {
    // The time is advanced after each label, so the labels read 00:00 through 23:00, since
    // LocalTime prints HH:mm when seconds are zero.
    var time = LocalTime.of(0, 0)
    val borderStrokeColor = CobaltTheme.colors.strokeBase

    Column(
        modifier = Modifier.drawBehind {
            // Draws the sidebar's right border over its full height, which separates the labels
            // from the grid.
            drawLine(
                color = borderStrokeColor,
                start = Offset(size.width, 0f),
                end = Offset(size.width, size.height),
                strokeWidth = Dimens.STROKE_100.toPx()
            )
        },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        repeat(24) {
            // Every label is exactly rowHeight tall, so label n begins at n × rowHeight, the same
            // y as the grid's nth line. The negative y offset lifts the text so it sits across
            // that line rather than below it.
            Text(
                text = time.toString(),
                // The first hour label keeps its space but is hidden
                modifier = Modifier
                    .ifThen(it == 0) {
                        alpha(0f)
                    }
                    .offset(y = -Dimens.Spacing.SIZE_100)
                    .padding(
                        horizontal = Dimens.Spacing.SIZE_200,
                        vertical = 0.dp
                    )
                    .height(rowHeight),
                color = CobaltTheme.colors.textSubdued,
                style = CobaltTheme.typography.bodySmall,
            )
            // The loop stops after 24 labels, so the wrap past midnight is never printed.
            time = time.plusHours(1)
        }
    }
}

@Composable
private fun CarEventGrid(
    dayDate: LocalDate,
    carEvents: List<CarEvent>?,
    rowHeight: Dp,
    onEventClick: (carEvent: CarEvent) -> Unit,
) {
    val borderStrokeColor = CobaltTheme.colors.strokeBase
    // For example, a 60.dp row gives 1.dp per minute, so offsets and heights below are simply
    // minutes in dp.
    val minuteHeight = rowHeight / 60

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // This empty Column only fills the area and paints the hour lines behind it. The event
        // boxes are siblings in the Box, stacked at the top start and moved into place by their
        // offsets.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .drawBehind {
                    // One horizontal line per hour row
                    repeat(24) {
                        // Lines fall at 0, 1 × rowHeight … 23 × rowHeight, which is the top of
                        // each of the 24 hours.
                        val y = (rowHeight.value * it).dp

                        drawLine(
                            color = borderStrokeColor,
                            start = Offset(0f, y.toPx()),
                            end = Offset(size.width, y.toPx()),
                            strokeWidth = Dimens.STROKE_100.toPx()
                        )
                    }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
        }

        // A null list draws no boxes.
        carEvents?.forEach { event ->
            val eventStart = if (event.startDate.toLocalDate() == dayDate) {
                // The start offset counts minutes from midnight of the event's own date. For
                // example, a start at 09:30 on dayDate gives 570 minutes, which is 570.dp at 1.dp
                // per minute.
                val startOfDay = event.startDate.withHour(0).withMinute(0)
                Duration.between(startOfDay, event.startDate).toMinutes()
            } else {
                // The event began on an earlier date, so it is drawn from the top of the day.
                0L
            }

            // This is a plain Float in dp units, and it is wrapped with .dp when applied.
            val offset = eventStart * minuteHeight.value

            // The minutes between the day-bounded start and end given by startDateOfDay and
            // endDateOfDay are truncated to a whole number. For example, 90 minutes at 1.dp per
            // minute gives a box 90.dp tall.
            val eventDuration =
                Duration.between(
                    event.startDateOfDay(dayDate),
                    event.endDateOfDay(dayDate)
                ).toMinutes().toInt()

            // Past styling follows the event's end date, so an event is shown as past only once
            // the day it ends has passed.
            EventBox(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = Dimens.Spacing.SIZE_150)
                    .offset(y = offset.dp)
                    .height(minuteHeight * eventDuration),
                carEvent = event,
                isInPast = event.endDate.toLocalDate().isInPast(),
                verticalCorners = event.getVerticalCornerConfiguration(dayDate),
                onClick = {
                    onEventClick(event)
                }
            )
        }
    }
}

@Composable
private fun BoxScope.AddCarUnavailabilityFab(onClick: (selectedEvent: CarEvent?) -> Unit) {
    // Works as a BoxScope extension so it can align itself to the bottom end of the caller's Box.
    // Passing null to the shared callback signals a new entry rather than an existing event.
    FloatingActionButton(
        backgroundColor = CobaltTheme.colors.primary,
        onClick = { onClick(null) },
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(Dimens.Spacing.SIZE_200),
        content = {
            Icon(
                painter = painterResource(id = R.drawable.ic_rounded_add),
                contentDescription = "close",
                tint = CobaltTheme.colors.textOnAccent
            )
        }
    )
}
