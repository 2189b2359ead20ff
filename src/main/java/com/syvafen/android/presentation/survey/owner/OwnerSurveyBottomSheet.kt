/*
 * Shows the owner survey as a modal bottom sheet that opens fully expanded and holds a nav graph
 * of survey screens above a sticky footer button. The three view states and all callbacks come
 * from the caller. Screens in the nav graph call setIsAllowedToNavigateForward, and the caller's
 * ownerSurveyUiState.isAllowedToNavigateForward then enables or disables the footer button. A
 * footer click reports the current route to the caller, which decides the next step. Both the top
 * bar's close action and hiding the sheet lead to onDismiss.
 */
package com.syvafen.android.presentation.survey.owner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController

import com.zalnorex.voiturelib.R as UiR
import com.syvafen.android.presentation.survey.owner.composable.feedback.OwnerSurveyFeedbackViewModel
import com.syvafen.android.presentation.survey.owner.composable.nps.OwnerSurveyNpsViewModel
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.rememberStickyFooterState
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * currentRoute picks the footer button's label and is handed back on a click. startDestination is
 * the nav graph's first screen.
 */
@Composable
internal fun OwnerSurveyBottomSheet(
    navHostController: NavHostController,
    currentRoute: String?,
    startDestination: String,
    ownerSurveyUiState: OwnerSurveyViewModel.ViewState,
    npsUiState: OwnerSurveyNpsViewModel.ViewState,
    feedbackUiState: OwnerSurveyFeedbackViewModel.ViewState,
    setIsAllowedToNavigateForward: (Boolean) -> Unit,
    onRatingChange: (Int) -> Unit,
    onFeedbackTextChange: (String) -> Unit,
    onFooterButtonClick: (String?) -> Unit,
    onDismiss: () -> Unit
) {
    // Only its canScrollForward is read here, to decide whether the sticky footer is drawn
    // elevated.
    val scrollState = rememberScrollState()
    // skipHalfExpanded removes the half-open stop, so the sheet moves only between Expanded and
    // Hidden.
    val modalSheetState =
        rememberModalBottomSheetState(
            initialValue = ModalBottomSheetValue.Expanded,
            skipHalfExpanded = true
        )

    // Once the sheet has been hidden, the survey is dismissed
    LaunchedEffect(modalSheetState.currentValue) {
        // The effect restarts each time currentValue changes. The sheet starts Expanded, so this
        // does not fire on the first composition, only after a later hide.
        if (modalSheetState.currentValue == ModalBottomSheetValue.Hidden) {
            onDismiss()
        }
    }

    // The sheet takes 60% of the available height. The transparent scrim leaves whatever sits
    // behind it undimmed, and the empty trailing lambda means this layout draws no content under
    // the sheet.
    ModalBottomSheetLayout(
        sheetContent = {
            val modifier = Modifier.fillMaxHeight(0.6f)
            val stickyFooterState = rememberStickyFooterState(
                isElevated = scrollState.canScrollForward
            )
            StickyFooterScaffold(
                modifier = modifier,
                topBar = {
                    ExtendedTopAppBar(
                        configuration = ExtendedTopAppBarConfiguration()
                            .navigation(NavigationType.CLOSE, onDismiss)
                    )
                },
                footer = {
                    val isButtonEnabled = ownerSurveyUiState.isAllowedToNavigateForward

                    Footer(
                        isButtonEnabled,
                        onButtonClick = onFooterButtonClick,
                        currentRoute = currentRoute
                    )
                },
                stickyFooterState = stickyFooterState,
                content = { mutableSticky ->
                    OwnerSurveyNavGraph(
                        navHostController = navHostController,
                        startDestination = startDestination,
                        npsUiState = npsUiState,
                        feedbackUiState = feedbackUiState,
                        stickyFooterState = mutableSticky,
                        setIsAllowedToNavigateForward = setIsAllowedToNavigateForward,
                        onRatingChange = onRatingChange,
                        onFeedbackTextChange = onFeedbackTextChange
                    )
                }
            )
        },
        sheetState = modalSheetState,
        scrimColor = Color.Transparent
    ) { }
}

/**
 * Full-width footer holding one primary button, padded by SIZE_200.
 */
@Composable
private fun Footer(
    enabled: Boolean,
    currentRoute: String?,
    onButtonClick: (String?) -> Unit
) {
    // The route "feedback" gets the feedback title. Any other route, including null, gets the
    // score title.
    val buttonTitleRes = if (currentRoute == "feedback") {
        UiR.string.owner_nps_feedback_button_title
    } else {
        UiR.string.owner_nps_score_button_title
    }
    val rowModifier = Modifier.fillMaxWidth().padding(Dimens.Spacing.SIZE_200)
    Column(
        modifier = rowModifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The click passes along the currentRoute captured in this composition, the same value
        // that chose the label.
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            text = stringResource(buttonTitleRes),
            onClick = { onButtonClick(currentRoute) }
        )
    }
}
