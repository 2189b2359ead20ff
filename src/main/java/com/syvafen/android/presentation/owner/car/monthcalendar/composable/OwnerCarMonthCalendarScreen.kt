package com.syvafen.android.presentation.owner.car.monthcalendar.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.calendar.Calendar
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.presentation.owner.car.monthcalendar.OwnerCarMonthCalendarViewModel
import com.syvafen.android.utils.DateUtils.isInPast
import com.syvafen.android.utils.DateUtils.isToday
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.utils.ifThen

import java.time.LocalDate

@Composable
fun OwnerCarMonthCalendarScreen(
    uiState: OwnerCarMonthCalendarViewModel.ViewState,
    getCarEvents: () -> Unit,
    onDayClick: (LocalDate) -> Unit,
    onUpClick: () -> Unit,
    onFabClick: () -> Unit,
) {
    Scaffold(
        topBar = {
            ExtendedTopAppBar(
                title = stringResource(R.string.owner_global_calendar_title),
                configuration = ExtendedTopAppBarConfiguration()
                    .navigation(NavigationType.UP) {
                        onUpClick()
                    }.progress(uiState.value != null && uiState.isLoading),
            )
        },
    ) { padding ->
        when {
            uiState.error != null -> {
                ErrorView(uiState.error) {
                    getCarEvents()
                }
            }

            uiState.value == null -> {
                Loader()
            }

            else -> {
                MonthCalendar(
                    modifier = Modifier.padding(padding),
                    state = uiState,
                    onDayClick = onDayClick,
                    onFabClick = onFabClick,
                )
            }
        }
    }
}

@Composable
private fun MonthCalendar(
    modifier: Modifier,
    state: OwnerCarMonthCalendarViewModel.ViewState,
    onDayClick: (LocalDate) -> Unit,
    onFabClick: () -> Unit,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Calendar(
            state.calendarStartDate,
            state.calendarEndDate,
            state.value,
            true,
            onDayClick,
        ) { date ->
            OwnerDay(date = date)
        }
        AddCarUnavailabilityFab(onFabClick)
    }
}

/**
 * Day cell showing the day number, with a circle behind today and past days dimmed.
 */
@Composable
internal fun OwnerDay(modifier: Modifier = Modifier, date: LocalDate?) {
    val contentColor = when {
        date != null && date.isToday() -> CobaltTheme.colors.textAccent
        else -> CobaltTheme.colors.textBase
    }

    val todayColor = CobaltTheme.colors.backgroundAccentAlt

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            modifier = Modifier
                .padding(top = Dimens.Spacing.SIZE_50)
                .ifThen(date != null && date.isToday()) {
                    drawBehind {
                        drawCircle(
                            color = todayColor,
                            center = Offset((size.width / 2f), size.height / 1.8f),
                            radius = size.width / 1.3f,
                        )
                    }
                }
                .ifThen(date != null && date.isInPast()) {
                    alpha(0.3f)
                },
            text = date?.dayOfMonth.toString(),
            color = contentColor,
            fontWeight = FontWeight.SemiBold,
            style = CobaltTheme.typography.titleSmall,
        )
    }
}

@Composable
private fun BoxScope.AddCarUnavailabilityFab(onClick: () -> Unit) {
    FloatingActionButton(
        onClick = onClick,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(Dimens.Spacing.SIZE_200),
        backgroundColor = CobaltTheme.colors.primary,
    ) {
    }
}
