/*
 * Shows the existing car events that overlap an unavailability, taken from the view state's
 * overlapping-events exception. It renders a plural heading with the event count, then one rental
 * summary per event with dividers between them, then a note holding the exception's localized
 * description. Every value is read through non-null assertions. So the section may only be
 * composed when the exception, its event list, each event's driver and the description are all
 * present; otherwise composition throws.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditViewState
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.presentation.composable.DefaultDivider
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.composable.RentalSummary
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.time.OffsetDateTime

@Composable
fun OverlappingEventsSection(uiState: OwnerCarUnavailabilityEditViewState) {
  val context = LocalContext.current
  Column(
    modifier = Modifier.fillMaxWidth().padding(top = Dimens.Spacing.SIZE_200),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The count is both the plural selector and the format argument, so 3 events picks the plural
    // form and prints 3.
    val size = uiState.overlappingEventsException!!.overlappingEvents!!.size
    Text(
      text =
        pluralStringResource(
          id = R.plurals.owner_calendar_overlapping_events_title,
          count = size,
          size
        ),
      modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.Spacing.SIZE_200),
      style = CobaltTheme.typography.titleSmall
    )
    Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
    Stack {
      // Each event's driver is asserted non-null; its name becomes the title and its image URL the
      // picture.
      uiState.overlappingEventsException!!.overlappingEvents!!.forEach { carEvent: CarEvent ->
        RentalSummary(
          title = carEvent.driver!!.name,
          startsAt = formatFullDate(carEvent.startDate, context),
          endsAt = formatFullDate(carEvent.endDate, context),
          imageUrl = carEvent.driver.imageUrl,
        )
        // Separate events with a divider, except after the last one
        if (carEvent != uiState.overlappingEventsException!!.overlappingEvents!!.last()) {
          DefaultDivider()
        }
      }
    }

    Note(
      text = uiState.overlappingEventsException!!.localizedDescription!!,
    )
  }
}

/**
 * Builds a single line for a summary's start or end: a locale-formatted date from the
 * weekday-day-month-year pattern, a comma and space, then the locale-formatted time.
 */
private fun formatFullDate(time: OffsetDateTime, context: Context): String {
  val dayOfWeek = DateUtils.formatLocaleDate(context, time, bestPattern = "EEE d MMM yyyy")
  val hour = DateUtils.formatLocaleTime(context, time)
  return "$dayOfWeek, $hour"
}
