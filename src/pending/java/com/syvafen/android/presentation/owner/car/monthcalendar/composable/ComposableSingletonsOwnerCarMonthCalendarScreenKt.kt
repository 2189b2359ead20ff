/*
 * Holds three composable lambdas as fixed values of one object so screen code can reuse the same
 * instances: a per-day cell renderer, a tinted plus icon and preview content. The preview builds
 * its view state from LocalDate.now() at UTC midnight, so the days it marks move with the current
 * date, and its four callbacks do nothing.
 */
package com.syvafen.android.presentation.owner.car.monthcalendar.composable

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.owner.calendar.CarEvent
import com.syvafen.android.data.model.owner.calendar.CarEventType
import com.syvafen.android.data.model.owner.calendar.CarEvents
import com.syvafen.android.presentation.owner.car.monthcalendar.OwnerCarMonthCalendarViewModel
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone

/**
 * Each val is created once, on first access to the object, and every caller then receives that
 * same lambda instance.
 */
internal object `ComposableSingletons$OwnerCarMonthCalendarScreenKt` {

    /**
     * Gets the date of one calendar cell and passes only that date on to OwnerDay.
     */
    internal val lambda_1: @Composable (LocalDate) -> Unit = { dayDate ->
        OwnerDay(dayDate = dayDate)
    }

    /**
     * Draws the plus drawable with the theme's owner icon color; the null contentDescription makes
     * accessibility services treat it as decorative.
     */
    internal val lambda_2: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.ic_cobalt_plus),
            contentDescription = null,
            tint = CobaltTheme.colors.iconOwner
        )
    }

    // Preview content: one unavailability today and one rental two days later.
    internal val lambda_3: @Composable () -> Unit = {
        OwnerCarMonthCalendarScreen(
            OwnerCarMonthCalendarViewModel.ViewState(
                calendarEvents = CarEvents(
                    timeZone = TimeZone.getTimeZone("UTC"),
                    carEvents = listOf(
                        CarEvent(
                            id = 0L,
                            type = CarEventType.UNAVAILABILITY,
                            beginAt = LocalDate.now().atStartOfDay().atOffset(ZoneOffset.UTC),
                            endAt = LocalDate.now().plusDays(1L).atStartOfDay().atOffset(ZoneOffset.UTC),
                        ),
                        CarEvent(
                            id = 1L,
                            type = CarEventType.RENTAL,
                            beginAt = LocalDate.now().plusDays(2L).atStartOfDay().atOffset(ZoneOffset.UTC),
                            endAt = LocalDate.now().plusDays(3L).atStartOfDay().atOffset(ZoneOffset.UTC),
                        )
                    )
                )
            ),
            { },
            { },
            { },
            { }
        )
    }
}
