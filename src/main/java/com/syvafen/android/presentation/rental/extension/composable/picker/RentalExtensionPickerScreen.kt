/*
 * Shows a screen for picking new start and end date-times for a rental extension. While loading it
 * shows a loader, on error an error view, and otherwise a start/end tab row above a two-page pager
 * that holds one date-time picker per tab. Values come in through RentalExtensionPickerViewState.
 * Picker selections go back out through onStartChange and onEndChange, but only when they differ
 * from the state's current dates. Choosing the End tab calls onSwitchToEndTab before the pager
 * scrolls, and validation errors are turned into messages by exception type.
 */
package com.syvafen.android.presentation.rental.extension.composable.picker

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.rental.extension.RentalExtensionAvailabilityException
import com.syvafen.android.domain.rental.extension.RentalExtensionDurationException
import com.syvafen.android.domain.rental.extension.RentalExtensionPeriodException
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.model.NoteItem
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.Loader
import com.raltatia.cobalt.presentation.composable.Note
import java.time.LocalDate
import java.time.OffsetDateTime

@Composable
internal fun RentalExtensionPickerScreen(
    uiState: RentalExtensionPickerViewState,
    onStartChange: (OffsetDateTime) -> Unit,
    onEndChange: (OffsetDateTime) -> Unit,
    onSwitchToEndTab: () -> Unit,
    onErrorActionClick: () -> Unit
) {
    // Loading is checked first, so when isLoading is true and error is also set, only the Loader
    // appears.
    when {
        uiState.isLoading -> {
            Loader()
        }
        uiState.error != null -> {
            ErrorView(uiState.error, onErrorActionClick)
        }
        else -> {
            Content(
                state = uiState,
                onStartChange = onStartChange,
                onEndChange = onEndChange,
                onSwitchToEndTab = onSwitchToEndTab
            )
        }
    }
}

@Composable
private fun Content(
    state: RentalExtensionPickerViewState,
    onStartChange: (OffsetDateTime) -> Unit,
    onEndChange: (OffsetDateTime) -> Unit,
    onSwitchToEndTab: () -> Unit
) {
    // The three formatter lambdas capture this context. localDateFormatter feeds the pickers' date
    // lists, dateFormatter feeds the tab row, and timeFormatter feeds both.
    val context = LocalContext.current
    val localDateFormatter = { localDate: LocalDate ->
        localDate.format(context)
    }
    val dateFormatter = { dateTime: OffsetDateTime ->
        dateTime.format(context)
    }
    val timeFormatter = { dateTime: OffsetDateTime ->
        dateTime.time(context)
    }
    // The row opens on Start only when the start date is editable; otherwise it opens directly on
    // End.
    val tabRowState = rememberExtensionStartEndTabRowState(
        tab = if (state.isStartDateEditable) {
            ExtensionStartEndTab.Start
        } else {
            ExtensionStartEndTab.End
        }
    )
    // One page per tab: start picker, then end picker
    val pagerState = rememberPagerState { 2 }

    // This effect is keyed on the selected tab, so it runs on first composition and again on every
    // tab change. Opening on End therefore calls onSwitchToEndTab right away. The callback fires
    // before the pager animates, and Start maps to page 0 while End maps to page 1.
    LaunchedEffect(tabRowState.selectedTab) {
        if (tabRowState.selectedTab == ExtensionStartEndTab.End) {
            onSwitchToEndTab()
        }
        pagerState.animateScrollToPage(
            page = when (tabRowState.selectedTab) {
                ExtensionStartEndTab.Start -> 0
                ExtensionStartEndTab.End -> 1
            }
        )
    }

    val startPickerState = rememberExtensionDateTimePicker(
        dates = state.startDates,
        unavailableDates = state.unavailableDates,
        dateFormatter = localDateFormatter,
        timeFormatter = timeFormatter,
        value = state.startDate
    )
    val endPickerState = rememberExtensionDateTimePicker(
        dates = state.endDates,
        unavailableDates = state.unavailableDates,
        dateFormatter = localDateFormatter,
        timeFormatter = timeFormatter,
        value = state.endDate
    )

    // Each picker starts from the state's date. Comparing against that date means first
    // composition, or a selection equal to the current state, sends no change callback.
    LaunchedEffect(startPickerState.selectedDateTime) {
        if (startPickerState.selectedDateTime != state.startDate) {
            onStartChange(startPickerState.selectedDateTime)
        }
    }
    LaunchedEffect(endPickerState.selectedDateTime) {
        if (endPickerState.selectedDateTime != state.endDate) {
            onEndChange(endPickerState.selectedDateTime)
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            title = androidx.compose.ui.res.stringResource(
                if (state.canChangeBothStartDateEndDate) {
                    R.string.dashboard_rental_show_extension_picker_change_both_title
                } else {
                    R.string.dashboard_rental_show_extension_picker_change_return_title
                }
            )
        )
        // The one-date-only message appears only when the start and end dates cannot both be
        // changed.
        if (!state.canChangeBothStartDateEndDate) {
            Basic(
                title = androidx.compose.ui.res.stringResource(R.string.dashboard_rental_show_extension_picker_change_only_one_date_message)
            )
        }
        // The tab row shows the pickers' live selections rather than the state's dates. It is
        // disabled while a preview is loading.
        ExtensionStartEndTabRow(
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoadingPreview,
            start = startPickerState.selectedDateTime,
            end = endPickerState.selectedDateTime,
            startEnabled = state.isStartDateEditable,
            endEnabled = state.isEndDateEditable,
            dateFormatter = dateFormatter,
            timeFormatter = timeFormatter,
            state = tabRowState
        )
        // User swiping is disabled, so the page only changes through the tab-driven LaunchedEffect
        // above.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth().fillMaxHeight(fraction = 0.5f),
            userScrollEnabled = false
        ) { page ->
            when (page) {
                // The start picker accepts input only when the start date is editable and no
                // preview is loading.
                0 -> ExtensionDateTimePicker(Modifier.fillMaxSize(), startPickerState, state.isStartDateEditable && !state.isLoadingPreview)
                1 -> {
                    // While the maximum end date is loading, a Loader is shown with the end picker
                    // at half opacity and disabled. The picker is also disabled during preview
                    // loading, even though it stays fully opaque then.
                    if (state.isMaximumEndDateLoading) {
                        Loader()
                    }
                    ExtensionDateTimePicker(
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(if (state.isMaximumEndDateLoading) 0.5f else 1f),
                        endPickerState,
                        !state.isMaximumEndDateLoading && !state.isLoadingPreview
                    )
                }
            }
        }
        // The weighted spacer takes the remaining vertical space, so the validation note sits
        // below the pager.
        Spacer(modifier = Modifier.weight(1f))
        // Known extension exceptions map to fixed strings, and the duration error includes
        // maxDurationInDays in its text. Any other error falls back to ErrorMessageUtils, whose
        // result is asserted non-null.
        state.validationError?.let { error ->
            Note(
                text = when (error) {
                    is RentalExtensionAvailabilityException -> androidx.compose.ui.res.stringResource(
                        R.string.dashboard_rental_show_extension_picker_error_not_available
                    )
                    is RentalExtensionPeriodException -> androidx.compose.ui.res.stringResource(
                        R.string.dashboard_rental_show_extension_picker_error_return_after_pickup
                    )
                    is RentalExtensionDurationException -> androidx.compose.ui.res.stringResource(
                        R.string.dashboard_rental_show_extension_picker_error_max_duration_exceeded,
                        error.maxDurationInDays
                    )
                    else -> ErrorMessageUtils.getErrorMessage(context, error)!!
                },
                status = NoteItem.Status.ERROR
            )
        }
    }
}

/**
 * Today's date shows the "today" string instead of a date. Other dates use the "EEE d MMM"
 * pattern, which gives for example "Mon 3 Jun" in an English locale. This OffsetDateTime version
 * labels the tab row.
 */
private fun OffsetDateTime.format(context: Context): String {
    return if (with(DateUtils) { isToday() }) {
        context.getString(R.string.search_date_picker_today)
    } else {
        DateUtils.formatLocaleDate(context, this, "EEE d MMM")!!
    }
}

/**
 * This LocalDate variant follows the same today-or-pattern rule for the pickers' date entries.
 */
private fun LocalDate.format(context: Context): String {
    return if (with(DateUtils) { isToday() }) {
        context.getString(R.string.search_date_picker_today)
    } else {
        DateUtils.formatLocaleDate(context, this, "EEE d MMM")!!
    }
}

/**
 * Times are formatted only through DateUtils.formatLocaleTime, with no special "today" handling.
 */
private fun OffsetDateTime.time(context: Context): String {
    return DateUtils.formatLocaleTime(context, this)
}
