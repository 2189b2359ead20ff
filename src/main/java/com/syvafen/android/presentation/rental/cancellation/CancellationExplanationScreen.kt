/*
 * Renders a scrollable form where the user explains a rental cancellation, can tick a checkbox to
 * reveal a second reason field, and sees a help-centre note with a link. The public screen reads
 * text, checkbox state and setters from CancellationExplanationViewModel and hands them to a
 * private layout that only takes plain values and callbacks. Whether the user may move forward is
 * derived from the view model and reported to the caller whenever it changes. While isLoadingPost
 * is true, both text areas and the checkbox are disabled.
 */
package com.syvafen.android.presentation.rental.cancellation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.rental.cancellation.CancellationExplanationViewModel
import com.syvafen.android.presentation.rental.cancellation.composable.TextArea
import com.raltatia.cobalt.presentation.composable.Checkbox
import com.raltatia.cobalt.presentation.composable.Note
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Connects the view model to the layout by passing uiState fields and method references, while
 * helpCenterPath, isLoadingPost and the link handler come from the caller.
 */
@Composable
fun CancellationExplanationScreen(
    helpCenterPath: String,
    viewModel: CancellationExplanationViewModel,
    setIsAllowedToNavigateForward: (Boolean) -> Unit,
    isLoadingPost: Boolean,
    onNoteLinkClick: () -> Unit,
) {
    // derivedStateOf recomputes when snapshot state read inside isExplanationProvided changes, and
    // readers only see a new value when the Boolean result actually flips; remember keeps this
    // derived state across recompositions.
    val isExplanationProvided by remember { derivedStateOf { viewModel.isExplanationProvided() } }

    // Keyed on the Boolean, so the callback runs on first composition and again only when the
    // result changes, not on every keystroke.
    LaunchedEffect(isExplanationProvided) {
        setIsAllowedToNavigateForward(isExplanationProvided)
    }

    CancellationExplanation(
        helpCenterPath = helpCenterPath,
        cancelReasonText = viewModel.uiState.cancelReasonText,
        isReportingFlagReason = viewModel.uiState.isReportingFlagReason,
        flagReasonText = viewModel.uiState.flagReasonText,
        setCancelReasonText = viewModel::setCancelReasonText,
        isLoadingPost = isLoadingPost,
        setIsReportingFlagReason = viewModel::setIsReportingFlagReason,
        setFlagReasonText = viewModel::setFlagReasonText,
        isInputTooShort = viewModel::isInputTooShort,
        onNoteLinkClick = onNoteLinkClick,
    )
}

/**
 * Holds no state of its own: values come in as parameters and each edit leaves through a callback,
 * so it can be driven by plain values.
 */
@Composable
private fun CancellationExplanation(
    helpCenterPath: String,
    cancelReasonText: String,
    isReportingFlagReason: Boolean,
    flagReasonText: String,
    setCancelReasonText: (String) -> Unit,
    isLoadingPost: Boolean,
    setIsReportingFlagReason: (Boolean) -> Unit,
    setFlagReasonText: (String) -> Unit,
    isInputTooShort: (String) -> Boolean,
    onNoteLinkClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.rental_cancellation_explanation_title),
            modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.titleLarge,
        )
        // Disabled during a pending post, so the text cannot change while a request is in flight.
        TextArea(
            enabled = !isLoadingPost,
            placeholderText = stringResource(R.string.rental_cancellation_explanation_placeholder),
            value = cancelReasonText,
            onValueChange = setCancelReasonText,
        )
        // The check runs on each recomposition against the current text, so the warning appears or
        // hides as the user types.
        ShortInputMessage(isVisible = isInputTooShort(cancelReasonText))
        Checkbox(
            modifier = Modifier.fillMaxWidth().align(Alignment.Start),
            paddingValues = PaddingValues(vertical = Dimens.Spacing.SIZE_100),
            text = stringResource(R.string.rental_cancellation_explanation_driver_report_checkbox),
            checked = isReportingFlagReason,
            enabled = !isLoadingPost,
            onCheckedChange = setIsReportingFlagReason,
        )
        // Uses the default transitions, and while the box is unchecked the second field and its
        // warning are not shown.
        AnimatedVisibility(visible = isReportingFlagReason) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.rental_cancellation_explanation_driver_report_title),
                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                    style = CobaltTheme.typography.labelMedium,
                )
                TextArea(
                    enabled = !isLoadingPost,
                    placeholderText =
                        stringResource(R.string.rental_cancellation_explanation_driver_report_placeholder),
                    value = flagReasonText,
                    onValueChange = setFlagReasonText,
                )
                ShortInputMessage(isVisible = isInputTooShort(flagReasonText))
            }
        }
        Spacer(modifier = Modifier.weight(1f))
        // helpCenterPath is formatted into the note string, so the link it produces can match the
        // comparison in the listener below.
        Note(
            paddingValues = PaddingValues(all = Dimens.Spacing.SIZE_200),
            text = stringResource(R.string.rental_cancellation_help_center_note, helpCenterPath),
            linkClickListener = {
                if (it == helpCenterPath) {
                    onNoteLinkClick()
                    true
                } else {
                    false
                }
            },
        )
    }
}

/**
 * Shows one fixed error line below a text area, and both fields use this same message.
 */
@Composable
private fun ShortInputMessage(isVisible: Boolean) {
    // Enter and exit both anchor at the top, so the message grows and collapses downward from just
    // under its text area instead of shifting the field above.
    AnimatedVisibility(
        visible = isVisible,
        enter = fadeIn() + expandVertically(expandFrom = Alignment.Top),
        exit = fadeOut() + shrinkVertically(shrinkTowards = Alignment.Top),
    ) {
        Text(
            text = stringResource(R.string.rental_cancellation_explanation_driver_report_reason_too_short),
            modifier = Modifier.padding(top = Dimens.Spacing.SIZE_200),
            style = CobaltTheme.typography.note.copy(
                color = CobaltTheme.colors.textError,
                textDecoration = TextDecoration.None,
            ),
        )
    }
}
