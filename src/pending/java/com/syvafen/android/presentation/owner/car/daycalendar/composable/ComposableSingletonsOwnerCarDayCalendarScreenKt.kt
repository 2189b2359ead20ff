/*
 * Holds two composable lambdas as single shared values. One draws a plus icon in the theme's owner
 * icon colour. The other draws a day calendar for today with no events.
 */
package com.syvafen.android.presentation.owner.car.daycalendar.composable

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.time.LocalDate

internal object ComposableSingletonsOwnerCarDayCalendarScreenKt {
    /**
     * Null content description, so the icon is announced by nothing.
     */
    val lambda1: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_cobalt_plus),
            null,
            tint = CobaltTheme.colors.iconOwner
        )
    }

    /**
     * The date is read on each composition, and null events with empty handlers make clicks and
     * deletes do nothing.
     */
    val lambda2: @Composable () -> Unit = {
        val selectedDate = LocalDate.now()
        OwnerCarDayCalendar(
            date = selectedDate,
            carEvents = null,
            onCarEventClick = { },
            onCarEventDelete = { }
        )
    }
}
