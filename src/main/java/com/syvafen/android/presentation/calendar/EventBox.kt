package com.syvafen.android.presentation.calendar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarEventType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

private const val PAST_EVENT_ALPHA = 0.5f

/**
 * A rental or an unavailability drawn as a bar in a month view cell: its ends are rounded where
 * the event starts or ends on that day; events already over are faded.
 */
@Composable
fun EventBox(
    modifier: Modifier = Modifier,
    event: CarEvent,
    isPast: Boolean,
    horizontalCorners: CarEvent.CornerConfiguration.Horizontal
) {
    val radius = Dimens.CORNER_RADIUS_50
    val start = if (horizontalCorners is CarEvent.CornerConfiguration.Horizontal.Start ||
        horizontalCorners is CarEvent.CornerConfiguration.Horizontal.StartEnd) radius else 0.dp
    val end = if (horizontalCorners is CarEvent.CornerConfiguration.Horizontal.End ||
        horizontalCorners is CarEvent.CornerConfiguration.Horizontal.StartEnd) radius else 0.dp
    Box(
        modifier = modifier
            .alpha(if (isPast) PAST_EVENT_ALPHA else 1f)
            .clip(RoundedCornerShape(topStart = start, bottomStart = start, topEnd = end, bottomEnd = end))
            .background(eventColor(event))
            .padding(vertical = Dimens.STROKE_200)
    ) {
        Text(text = " ", style = CobaltTheme.typography.bodySmall)
    }
}

/**
 * An event drawn as a block in a day view: rounded at its top where it starts that day and at its
 * bottom where it ends that day; it shows the driver's name for a rental, the reason for an
 * unavailability, and opens the event on tap.
 */
@Composable
fun EventBox(
    modifier: Modifier = Modifier,
    carEvent: CarEvent,
    isInPast: Boolean,
    verticalCorners: CarEvent.CornerConfiguration.Vertical,
    onClick: () -> Unit
) {
    val radius = Dimens.CORNER_RADIUS_100
    val top = if (verticalCorners is CarEvent.CornerConfiguration.Vertical.Top ||
        verticalCorners is CarEvent.CornerConfiguration.Vertical.TopBottom) radius else 0.dp
    val bottom = if (verticalCorners is CarEvent.CornerConfiguration.Vertical.Bottom ||
        verticalCorners is CarEvent.CornerConfiguration.Vertical.TopBottom) radius else 0.dp
    val label = when (carEvent.eventType) {
        CarEventType.RENTAL -> carEvent.driver?.name.orEmpty()
        CarEventType.UNAVAILABILITY -> carEvent.reason?.let { stringResource(it.labelResId) }.orEmpty()
    }
    Box(
        modifier = modifier
            .alpha(if (isInPast) PAST_EVENT_ALPHA else 1f)
            .clip(RoundedCornerShape(topStart = top, topEnd = top, bottomStart = bottom, bottomEnd = bottom))
            .background(eventColor(carEvent))
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.Spacing.SIZE_100, vertical = Dimens.Spacing.SIZE_50)
    ) {
        Text(
            text = label,
            color = eventTextColor(carEvent),
            style = CobaltTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun eventColor(event: CarEvent): Color = when (event.eventType) {
    CarEventType.RENTAL -> CobaltTheme.colors.fillAccent
    CarEventType.UNAVAILABILITY -> CobaltTheme.colors.fillBlockers
}

@Composable
private fun eventTextColor(event: CarEvent): Color = when (event.eventType) {
    CarEventType.RENTAL -> CobaltTheme.colors.buttonLabelPrimary
    CarEventType.UNAVAILABILITY -> CobaltTheme.colors.textSubdued
}
