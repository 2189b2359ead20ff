/*
 * Renders a vertically scrolling calendar, one month block per month in the requested period, with
 * a weekday header pinned above the list. Calendar builds the month list and a column width of one
 * seventh of the screen, and shares one LazyListState between the header and the list so the
 * header can react to scrolling. MonthView lays each month out as week rows whose columns follow
 * the locale's first day of the week, filling empty slots with spacers. DayView draws the caller's
 * day content and then places each event as a horizontal bar scaled by minutes of the day inside
 * the cell.
 */
package com.syvafen.android.presentation.calendar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp

import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarEvents
import com.syvafen.android.data.model.owner.calendar.endDateOfDay
import com.syvafen.android.data.model.owner.calendar.getHorizontalCornerConfiguration
import com.syvafen.android.data.model.owner.calendar.isInDayRange
import com.syvafen.android.data.model.owner.calendar.startDateOfDay
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.time.temporal.WeekFields

import java.util.Locale

import kotlin.math.ceil

/**
 * Events are handed down as one full list, and each DayView filters it for its own date. The
 * caller's dayView lambda supplies everything shown in a cell apart from the event bars.
 */
@Composable
fun Calendar(
  startDate: LocalDate,
  endDate: LocalDate,
  events: CarEvents?,
  showGrid: Boolean = false,
  onDayClick: (LocalDate) -> Unit,
  dayView: @Composable (day: LocalDate) -> Unit
) {
  // The same state object drives both the LazyColumn and the header, so the header sees the list's
  // scroll position.
  val state = rememberLazyListState()
  // Each entry becomes one MonthView item in the list below.
  val periodMonths = DateUtils.getYearMonthListBetween(startDate = startDate, endDate = endDate)
  // each of the 7 columns takes an equal share of the screen width
  val width = LocalConfiguration.current.screenWidthDp.toFloat()
  // A 392 dp wide screen gives 392 / 7 = 56 dp per column. Day cells, spacers and header boxes all
  // use this width, which keeps the columns lined up.
  val minColumnWidth by remember { derivedStateOf { Dp(width / 7) } }

  Column {
    // The header sits outside the LazyColumn, so it stays fixed while the months scroll beneath
    // it.
    WeekDaysNameHeader(state = state, columnWidth = minColumnWidth)
    LazyColumn(modifier = Modifier.fillMaxSize(), state = state) {
      items(periodMonths) { yearMonth ->
        MonthView(
          yearMonth = yearMonth,
          columnWidth = minColumnWidth,
          showGrid = showGrid,
          onDayClick = onDayClick,
          dayView = { day -> dayView(day) },
          events = events?.events
        )
      }
    }
  }
}

@Composable
fun MonthView(
  yearMonth: YearMonth,
  columnWidth: Dp,
  showGrid: Boolean = false,
  onDayClick: (LocalDate) -> Unit,
  dayView: @Composable (day: LocalDate) -> Unit,
  events: List<CarEvent>?
) {
  Column(
    modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.Spacing.SIZE_500),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Text(
      "${yearMonth.month.getDisplayName(TextStyle.FULL, Locale.getDefault())} ${yearMonth.year}",
      modifier =
        Modifier.fillMaxWidth()
          .padding(
            start = Dimens.Spacing.SIZE_150,
            bottom = Dimens.Spacing.SIZE_200,
            end = Dimens.Spacing.SIZE_150
          ),
      style = CobaltTheme.typography.titleLarge
    )

    // ISO numbering is used here, with Monday as 1 through Sunday as 7. This is the same scale as
    // WeekFields.firstDayOfWeek.value, so subtracting one from the other gives a column shift.
    val firstDayOfWeek = LocalDate.of(yearMonth.year, yearMonth.month, 1).dayOfWeek.value
    val numberOfDays = yearMonth.lengthOfMonth()
    // Empty slots before day 1, counted from the locale's first day of the week.
    val leadingSlots =
      (firstDayOfWeek - WeekFields.of(Locale.getDefault()).firstDayOfWeek.value + 7) % 7
    // Rows needed to cover the leading empty slots plus the days. For example, 31 days starting on
    // a Wednesday in a Sunday-first locale gives ceil((31 + 3) / 7) = 5 rows.
    val weeksInMonth = ceil((numberOfDays + leadingSlots) / 7f).toInt()

    // Every row always has exactly seven slots, whether each slot holds a day cell or a spacer.
    for (week in 0 until weeksInMonth) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
      ) {
        for (dayOfWeek in 1..7) {
          val dayOfMonth =
            run {
              // Monday is 1 and Sunday is 7 in firstDayOfWeek. Columns follow the locale's first
              // day of the week. In a Monday-first locale, a month starting on Wednesday has 2
              // leading slots, so column 3 → 3 - 2 = 1. Sunday-first gives column 4 → 4 - 3 = 1.
              week * 7 + dayOfWeek - leadingSlots
            }

          // Slots before day 1 or after the last day get no date. For example, with 2 leading
          // slots, column 1 of week 0 gives 0 - 2 + 1 = -1 and becomes a spacer.
          val date =
            if (dayOfMonth in 1..numberOfDays) {
              LocalDate.of(yearMonth.year, yearMonth.month, dayOfMonth)
            } else null

          if (date != null) {
            DayView(
              dayDate = date,
              list = events?.filter { it.isInDayRange(date) },
              columnWidth = columnWidth,
              dayView = dayView,
              showGrid = showGrid,
              onClick = { onDayClick(it) }
            )
          } else {
            // The spacer has the same width as a day cell, so the SpaceBetween arrangement still
            // lines up the columns.
            Spacer(modifier = Modifier.width(columnWidth))
          }
        }
      }
    }
  }
}

/**
 * @param dayDate: The date this cell is for
 * @param list: list of events that should be displayed in this cell
 * @param columnWidth: the calculated width of a column in the calendar
 * @param dayView: the content drawn for this day
 * @param showGrid: true if there's a need to show grid line for the whole calendar
 * @param onClick: pass a function that should be called when this is clicked
 */
@Composable
fun DayView(
  dayDate: LocalDate,
  list: List<CarEvent>?,
  columnWidth: Dp,
  dayView: @Composable (day: LocalDate) -> Unit,
  showGrid: Boolean = false,
  onClick: (date: LocalDate) -> Unit
) {
  // Each column width is split into 1440 minute slices. A 56 dp column gives about 0.039 dp per
  // minute.
  val outlineColor = CobaltTheme.colors.strokeBase
  // width of one minute of the day (1440 minutes per day)
  val width: Float = columnWidth.value / 1440

  Box(
    modifier =
      Modifier.clickable { onClick.invoke(dayDate) }
        .ifThen(showGrid) {
          // All four edges are drawn on every cell, so neighbouring cells draw over each other's
          // shared edges.
          drawBehind {
            drawLine(
              color = outlineColor,
              start = Offset(0f, 0f),
              end = Offset(0f, size.height),
              strokeWidth = Dimens.STROKE_100.toPx()
            )
            drawLine(
              color = outlineColor,
              start = Offset(0f, 0f),
              end = Offset(size.width, 0f),
              strokeWidth = Dimens.STROKE_100.toPx()
            )
            drawLine(
              color = outlineColor,
              start = Offset(0f, size.height),
              end = Offset(size.width, size.height),
              strokeWidth = Dimens.STROKE_100.toPx()
            )
            drawLine(
              color = outlineColor,
              start = Offset(size.width, 0f),
              end = Offset(size.width, size.height),
              strokeWidth = Dimens.STROKE_100.toPx()
            )
          }
        }
        .width(columnWidth)
        .height(Dimens.Grid.SIZE_400),
    contentAlignment = Alignment.TopStart
  ) {
    // The caller's content is drawn first, at the top left. The event bars start below it because
    // of the top padding on the next box.
    dayView.invoke(dayDate)
    Box(modifier = Modifier.padding(top = Dimens.Spacing.SIZE_500)) {
      list?.forEach {
        // Only on the day the event starts is the bar shifted right by the minutes since midnight.
        // For example, a 06:00 start gives 360 × 0.039 ≈ 14 dp. On later days the bar starts at
        // the left edge.
        val startOffsetMinutes =
          if (it.startDate.toLocalDate() == dayDate) {
            Duration.between(
                it.startDate.withHour(0).withMinute(0),
                it.startDate
              )
              .toMinutes()
          } else {
            0L
          }

        val startOffset = Dp(startOffsetMinutes.times(width))

        // Length in minutes between the times startDateOfDay and endDateOfDay return for this
        // date. An event running from 06:00 to 12:00 on one day gives 360 minutes, about 14 dp at
        // 56 dp per column.
        val daysWidth =
          Duration.between(it.startDateOfDay(dayDate), it.endDateOfDay(dayDate)).toMinutes()
        // Bars of 30 minutes or more get an extra SIZE_25 of width on top of their scaled length.
        // Shorter bars keep exactly their scaled width.
        val eventWidth =
          if (daysWidth >= 30L) {
            Dp(daysWidth.toInt() * width) + Dimens.Spacing.SIZE_25
          } else {
            Dp(daysWidth.toInt() * width)
          }

        // When the event ends on a later date, wrapContentSize(unbounded = true) lets the bar be
        // measured past the cell's bounds. The corner shape for this date comes from
        // getHorizontalCornerConfiguration, and isPast is decided by the event's end date only.
        EventBox(
          modifier =
            Modifier
              .offset(x = startOffset)
              .ifThen(it.endDate.toLocalDate() != dayDate) { wrapContentSize(unbounded = true) }
              .then(Modifier.width(eventWidth)),
          event = it,
          isPast = DateUtils.run { it.endDate.toLocalDate().isInPast() },
          it.getHorizontalCornerConfiguration(dayDate),
        )
      }
    }
  }
}

@Composable
private fun WeekDaysNameHeader(state: LazyListState, columnWidth: Dp) {
  // WeekFields gives the locale's first weekday, which is Monday in many European locales and
  // Sunday in the US.
  val startOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
  // DayOfWeek.plus wraps around the week, so starting from SATURDAY gives Saturday, Sunday, Monday
  // and so on up to Friday. This matches the column order MonthView derives from leadingSlots.
  val days = (0..6).map { startOfWeek.plus(it.toLong()) }

  Column {
    Row(
      modifier = Modifier.fillMaxWidth().height(Dimens.Grid.SIZE_300),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.Top
    ) {
      days.forEach {
        Box(
          contentAlignment = Alignment.Center,
          modifier = Modifier.width(columnWidth).fillMaxHeight()
        ) {
          Text(
            text = it.getDisplayName(TextStyle.SHORT, Locale.getDefault()),
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.bodyMedium
          )
        }
      }
    }

    // canScrollBackward becomes true once the list has moved away from its top. The divider fades
    // in only then, separating the header from the scrolled content.
    AnimatedVisibility(visible = state.canScrollBackward) {
      FancyDivider(
        dimensions = FancyDividerDimensions(),
        modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
        extreme = false
      )
    }
  }
}
