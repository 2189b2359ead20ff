/*
 * Renders the owner's editor for a car unavailability period as a stateless Compose screen: every
 * value comes from OwnerCarUnavailabilityEditViewState and every user action goes out through a
 * callback, so the screen itself keeps only the two remembered time-picker states and the scroll
 * state. The screen composable builds a top bar, an optional sticky footer and a scrolling column
 * of sections. Each start or end section is drawn by DateTimeRow, which expands an inline date
 * picker and time picker below its pills. Tapping a pill toggles a checked flag in the view state,
 * and that flag decides which picker is expanded. The mode sets what is editable: read-only
 * disables the inputs and hides the footer, and only EDIT offers deletion.
 */
package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.owner.calendar.CarUnavailabilityReason
import com.syvafen.android.presentation.owner.car.unavailabilityedit.CarUnavailabilityMode
import com.syvafen.android.presentation.owner.car.unavailabilityedit.OwnerCarUnavailabilityEditViewState
import com.syvafen.android.presentation.owner.car.unavailabilityedit.isReadOnly
import com.syvafen.android.util.ErrorMessageUtils
import com.syvafen.android.utils.DateUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Action
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.CheckablePill
import com.raltatia.cobalt.presentation.composable.CobaltSwitch
import com.raltatia.cobalt.presentation.composable.DefaultDivider
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Changes to dates, the full-day flag, the reason and the error show up here only after the caller
 * updates uiState and recomposes the screen with the new values.
 */
@Composable
fun OwnerCarUnavailabilityEditScreen(
    uiState: OwnerCarUnavailabilityEditViewState,
    onCloseClick: () -> Unit,
    onStartChange: (OffsetDateTime) -> Unit,
    onEndChange: (OffsetDateTime) -> Unit,
    setIsFullDayUnavailability: (Boolean) -> Unit,
    setCarUnavailabilityReason: (CarUnavailabilityReason) -> Unit,
    setError: (Throwable?) -> Unit,
    postOrPutUnavailability: () -> Unit,
    deleteUnavailability: () -> Unit,
    setIsStartDateChecked: (Boolean) -> Unit,
    setIsEndDateChecked: (Boolean) -> Unit,
    setIsStartHourChecked: (Boolean) -> Unit,
    setIsEndHourChecked: (Boolean) -> Unit,
) {
    /**
     * The start and end time pickers
     */
    val context = LocalContext.current
    // The start and end pickers each keep their own remembered state, built from the matching
    // date, the shared conflict flag and the car's time zone. Times are formatted in the device
    // locale, using the current context.
    val startTimePickerState = rememberOwnerCarUnavailabilityTimePicker(
        time = uiState.startDate,
        areDatesConflicting = uiState.formState.areDatesConflicting,
        carTimeZone = uiState.carTimeZone,
        timeFormatter = { time -> DateUtils.formatLocaleTime(context, time) },
    )
    // Built the same way as the start picker but from endDate, so both pickers get the same
    // areDatesConflicting value.
    val endTimePickerState = rememberOwnerCarUnavailabilityTimePicker(
        time = uiState.endDate,
        areDatesConflicting = uiState.formState.areDatesConflicting,
        carTimeZone = uiState.carTimeZone,
        timeFormatter = { time -> DateUtils.formatLocaleTime(context, time) },
    )

    // The alert is in the composition only while uiState.error is non-null. Dismissing it passes
    // null to setError, and the alert goes away once the state is updated and recomposed.
    if (uiState.error != null) {
        Alert(
            text = ErrorMessageUtils.getErrorMessage(context, uiState.error),
            positiveText = stringResource(R.string.shared_ok),
            onDismiss = { setError((null)) },
        )
    }

    // The top bar's progress indicator follows isLoading, and its close navigation calls
    // onCloseClick.
    StickyFooterScaffold(
        topBar = {
            ExtendedTopAppBar(
                configuration = ExtendedTopAppBarConfiguration()
                    .progress(uiState.isLoading)
                    .navigation(NavigationType.CLOSE, onCloseClick),
                title = stringResource(R.string.owner_calendar_unavailability_editor_title),
            )
        },
        footer = {
            if (!uiState.carUnavailabilityMode.isReadOnly()) {
                // The footer is left out entirely in read-only mode. In other modes its button is
                // enabled by isFooterButtonEnabled and calls postOrPutUnavailability in both ADD
                // and EDIT modes.
                Footer(
                    enabled = uiState.isFooterButtonEnabled,
                    mode = uiState.carUnavailabilityMode,
                    onFooterButtonClick = { postOrPutUnavailability() },
                )
            }
        }
    ) {
        /**
         * Content
         */
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The full-day switch, the start row and the end row share one Stack, each inside its
            // own full-width SectionContainer.
            Stack {
                SectionContainer(modifier = Modifier.fillMaxWidth()) {
                    FullDayUnavailabilityRow(
                        state = uiState,
                        setIsFullDayUnavailability = setIsFullDayUnavailability,
                    )
                }
                SectionContainer(modifier = Modifier.fillMaxWidth()) {
                    // Tapping the date or time pill sends the opposite of the current start flag,
                    // which expands or collapses the matching picker inside DateTimeRow on the
                    // next recomposition.
                    DateTimeRow(
                        state = uiState,
                        timePickerState = startTimePickerState,
                        time = uiState.startDate,
                        labelTextResId = R.string.owner_calendar_unavailability_editor_from,
                        isDateChecked = uiState.formState.isStartDateChecked,
                        isTimeChecked = uiState.formState.isStartHourChecked,
                        onDateChecked = { setIsStartDateChecked(!uiState.formState.isStartDateChecked) },
                        onTimeChecked = { setIsStartHourChecked(!uiState.formState.isStartHourChecked) },
                        onDateChange = { timeMs ->
                            if (timeMs != null) {
                                // The date picker's value is the picked day's UTC epoch millis; the
                                // start moves to that day and keeps its time and offset. A null
                                // value leaves the start unchanged.
                                val selectedTime = uiState.startDate.with(Instant.ofEpochMilli(timeMs).atZone(ZoneOffset.UTC).toLocalDate())
                                onStartChange(selectedTime)
                            }
                        },
                        onTimeChange = { selectedTime ->
                            onStartChange(selectedTime)
                        }
                    )
                }
                SectionContainer(modifier = Modifier.fillMaxWidth()) {
                    // Mirrors the start row using endDate, the end-row flags and onEndChange.
                    // Times picked in the end picker go straight to onEndChange with no further
                    // conversion.
                    DateTimeRow(
                        state = uiState,
                        timePickerState = endTimePickerState,
                        time = uiState.endDate,
                        labelTextResId = R.string.owner_calendar_unavailability_editor_to,
                        isDateChecked = uiState.formState.isEndDateChecked,
                        isTimeChecked = uiState.formState.isEndHourChecked,
                        onDateChecked = { setIsEndDateChecked(!uiState.formState.isEndDateChecked) },
                        onTimeChecked = { setIsEndHourChecked(!uiState.formState.isEndHourChecked) },
                        onDateChange = { timeMs ->
                            if (timeMs != null) {
                                // The same rule as the start row, applied to the current end date.
                                val selectedTime = uiState.endDate.with(Instant.ofEpochMilli(timeMs).atZone(ZoneOffset.UTC).toLocalDate())
                                onEndChange(selectedTime)
                            }
                        },
                        onTimeChange = { selectedTime ->
                            onEndChange(selectedTime)
                        }
                    )
                }
            }

            // The reason dropdown is shown in every mode but only accepts a selection when the
            // mode is not read-only.
            OwnerCarUnavailabilityReasonDropdownMenu(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = Dimens.Spacing.SIZE_200)
                ,
                reason = uiState.reason,
                onReasonSelection = setCarUnavailabilityReason,
                enabled = !uiState.carUnavailabilityMode.isReadOnly(),
            )

            // Deletion is offered only when editing an existing unavailability, so ADD and
            // read-only modes show neither the spacer nor the destructive action.
            if (uiState.carUnavailabilityMode == CarUnavailabilityMode.EDIT) {
                Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
                Action(
                    text = stringResource(R.string.owner_calendar_unavailability_editor_delete_button_title),
                    isDestructive = true,
                    onClick = ActionType.ClickableAction.Override { deleteUnavailability() },
                )
            }

            // The overlapping-events section animates in and out as overlappingEventsException
            // becomes non-null or null, and it receives the whole view state.
            AnimatedVisibility(visible = uiState.overlappingEventsException != null) {
                OverlappingEventsSection(uiState = uiState)
            }
        }
    }
}

/**
 * Shows the all-day label and switch. Switching passes the new value straight to
 * setIsFullDayUnavailability, and the time pills in DateTimeRow stay hidden while the flag is
 * true.
 */
@Composable
fun FullDayUnavailabilityRow(
    state: OwnerCarUnavailabilityEditViewState,
    setIsFullDayUnavailability: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.Spacing.SIZE_200),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.owner_calendar_unavailability_editor_all_day_title),
            modifier = Modifier.padding(start = Dimens.Spacing.SIZE_25),
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.labelMedium,
        )
        // Enabled unless the mode equals READ_ONLY; this checks the enum value directly instead of
        // calling isReadOnly().
        CobaltSwitch(
            paddingValues = PaddingValues(),
            checked = state.isFullDayUnavailability,
            onCheckedChange = setIsFullDayUnavailability,
            enabled = state.carUnavailabilityMode != CarUnavailabilityMode.READ_ONLY,
        )
    }
}

/**
 * Draws one labeled start or end row followed by its expandable pickers. The header holds the
 * label and the date and time pills; below it come a divider, the date picker shown while
 * isDateChecked is true, and the time picker driven by isTimeChecked. The row only forwards
 * events: date picks arrive through onDateChange as nullable epoch millis, and time picks arrive
 * through onTimeChange as OffsetDateTime.
 */
@Composable
fun DateTimeRow(
    state: OwnerCarUnavailabilityEditViewState,
    timePickerState: OwnerCarUnavailabilityTimePickerState,
    time: OffsetDateTime,
    @StringRes labelTextResId: Int,
    isDateChecked: Boolean,
    isTimeChecked: Boolean,
    onDateChecked: () -> Unit,
    onTimeChecked: () -> Unit,
    onDateChange: (Long?) -> Unit,
    onTimeChange: (OffsetDateTime) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(all = Dimens.Spacing.SIZE_200),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(labelTextResId),
            modifier = Modifier.padding(start = Dimens.Spacing.SIZE_25),
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.labelMedium,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.Grid.SIZE_100),
            verticalAlignment = Alignment.Top
        ) {
            // The pill title is the full date formatted from the best pattern given here. In
            // read-only mode the listener is null, so the pill cannot open its picker.
            CheckablePill(
                title = DateUtils.formatLocaleDate(
                    context = LocalContext.current,
                    temporal = time,
                    bestPattern = "EEE d MMM yyyy"
                ),
                isChecked = isDateChecked,
                onClickListener = if (!state.carUnavailabilityMode.isReadOnly()) onDateChecked else null,
            )
            // The time pill is hidden while full-day is on. The time picker below still depends
            // only on isTimeChecked.
            AnimatedVisibility(
                visible = !state.isFullDayUnavailability,
            ) {
                CheckablePill(
                    title = DateUtils.formatLocaleTime(LocalContext.current, time),
                    isChecked = isTimeChecked,
                    onClickListener = if (!state.carUnavailabilityMode.isReadOnly()) onTimeChecked else null,
                )
            }
        }
    }
    DefaultDivider()
    // The date picker expands while isDateChecked is true and limits selection through the
    // IsOnOrAfterTodayUtc validator. Its nullable millis go to onDateChange unchanged, and the
    // caller decides what to do with null.
    OwnerCarUnavailabilityDatePicker(
        dateTime = time,
        visible = isDateChecked,
        showDivider = true,
        dateValidator = IsOnOrAfterTodayUtc,
        onDateChange = onDateChange,
    )
    // The picker has a fixed height from Dimens.Grid.SIZE_1500. Each row is passed its own picker
    // state, so start and end selections are kept apart.
    OwnerCarUnavailabilityTimePicker(
        modifier = Modifier.height(Dimens.Grid.SIZE_1500),
        isChecked = isTimeChecked,
        timePickerState = timePickerState,
        borderVisible = true,
        onTimeChange = onTimeChange
    )
}

/**
 * Holds the single full-width primary button of the sticky footer. The screen composes it only
 * outside read-only mode.
 */
@Composable
private fun Footer(
    enabled: Boolean,
    mode: CarUnavailabilityMode,
    onFooterButtonClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label is picked from the mode: ADD gets the main action title, and every other mode
        // that reaches the footer gets the alternate title.
        PrimaryButton(
            enabled = enabled,
            text = stringResource(
                if (mode == CarUnavailabilityMode.ADD) {
                    R.string.owner_calendar_unavailability_editor_action_button_title
                } else {
                    R.string.owner_calendar_unavailability_editor_action_button_title_alt
                }
            ),
            modifier = Modifier.fillMaxWidth(),
            onClick = onFooterButtonClick,
        )
    }
}
