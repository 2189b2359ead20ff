/*
 * Draws a strip of seven day cards, from three days before today to three days after, on an accent
 * background, with fading overlays on both edges. DaysCalendarHeader steps one shared Calendar
 * forward a day at a time and passes it to DayCard, which reads the weekday name and day of month
 * when it is called. Each card must therefore be composed before the next increment. The first and
 * last cards are narrower and padded on one side, and every card except the last shows a success
 * check icon at its bottom-end corner.
 */
package com.syvafen.android.presentation.newcarform.pricing.composable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.syvafen.android.util.StringUtils
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.util.Calendar
import java.util.Locale

@Composable
fun DaysCalendarHeader() {
    Box(
        modifier = Modifier
            .background(CobaltTheme.colors.backgroundAccentAlt)
            .fillMaxWidth()
            .height(Dimens.Grid.SIZE_1200),
        contentAlignment = Alignment.TopStart,
    ) {
        // A new Calendar is created on each composition of this block, so the strip follows the
        // current date at that moment.
        val calendar = Calendar.getInstance()
        Row(
            modifier = Modifier.fillMaxWidth().fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Seven days centred on today
            calendar.add(Calendar.DAY_OF_YEAR, -3)
            // Stepping back three days first makes today the card at index 3. For example, if
            // today is the 10th, the cards show the 7th through the 13th.
            repeat(7) {
                DayCard(
                    calendar = calendar,
                    first = it == 0,
                    last = it == 6,
                )
                // DayCard reads the calendar during this call, so incrementing afterwards gives
                // each card its own day. Moving this line before the DayCard call would shift
                // every card one day later.
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            }
        }
        // Goes from fully opaque background colour on the left to transparent, so the leftmost
        // card fades into the background.
        val gradientLeft = Brush.horizontalGradient(
            0.0f to CobaltTheme.colors.backgroundAccentAlt,
            1000.0f to CobaltTheme.colors.backgroundAccentAlt.copy(alpha = 0f),
        )
        val gradientRight = Brush.horizontalGradient(
            0.0f to CobaltTheme.colors.backgroundAccentAlt.copy(alpha = 0f),
            1000.0f to CobaltTheme.colors.backgroundAccentAlt,
        )
        // The outer Box aligns children to TopStart, so this overlay sits on the left edge. It is
        // drawn above the Row because it is composed after it.
        Box(
            Modifier
                .width(Dimens.Grid.SIZE_400)
                .fillMaxHeight()
                .background(gradientLeft),
        )
        // This is the mirrored overlay. align(CenterEnd) pins it to the right edge.
        Box(
            Modifier
                .width(Dimens.Grid.SIZE_400)
                .fillMaxHeight()
                .background(gradientRight)
                .align(Alignment.CenterEnd),
        )
    }
}

/**
 * Renders the calendar's current day without changing the calendar. first and last choose a
 * narrower width and one-sided inner padding.
 */
@Composable
private fun DayCard(
    modifier: Modifier = Modifier,
    calendar: Calendar,
    first: Boolean = false,
    last: Boolean = false,
) {
    val dayName =
        StringUtils.capitalize(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()))
    // BottomEnd alignment places the check icon over the card's bottom-right corner. heightIn
    // keeps each card at least SIZE_350 tall.
    Box(
        modifier = modifier
            .width(if (first || last) Dimens.Grid.SIZE_150 else Dimens.Spacing.SIZE_650)
            .heightIn(min = Dimens.Grid.SIZE_350),
        contentAlignment = Alignment.BottomEnd,
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(Dimens.CORNER_RADIUS_150),
            backgroundColor = CobaltTheme.colors.backgroundSecondary,
            elevation = 0.dp,
            border = BorderStroke(Dimens.STROKE_100, CobaltTheme.colors.strokeBase),
        ) {
            // The first card gets end padding and the last card gets start padding. This shifts
            // their centred text toward the outer edges of the row.
            Box(
                modifier = Modifier.padding(
                    start = if (last) Dimens.Spacing.SIZE_150 else 0.dp,
                    end = if (first) Dimens.Spacing.SIZE_150 else 0.dp,
                ),
                contentAlignment = Alignment.TopCenter,
            ) {
                Text(
                    dayName!!,
                    modifier = Modifier.padding(top = Dimens.Spacing.SIZE_100),
                    color = CobaltTheme.colors.textSubdued,
                    maxLines = 1,
                    style = CobaltTheme.typography.bodySmall,
                )
                Text(
                    calendar.get(Calendar.DAY_OF_MONTH).toString(),
                    modifier = Modifier.padding(top = Dimens.Spacing.SIZE_200, bottom = Dimens.Spacing.SIZE_50),
                    color = CobaltTheme.colors.textBase,
                    maxLines = 1,
                    style = CobaltTheme.typography.titleLarge,
                )
            }
        }
        // The icon is shown on every card except the rightmost one.
        if (!last) {
            Icon(
                painter = painterResource(R.drawable.ic_cobalt_check_circle_filled),
                contentDescription = null,
                modifier = Modifier.size(Dimens.Spacing.SIZE_150),
                tint = CobaltTheme.colors.iconSuccess,
            )
        }
    }
}
