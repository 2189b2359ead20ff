/*
 * Hosts the two owner-survey steps, "nps" and "feedback", in one NavHost and renders each with the
 * view state and callbacks handed in by the caller. Each step keeps its own scroll state. Each
 * step copies whether its content can still scroll forward into the shared sticky footer's
 * elevation. Picking a rating both forwards it and unlocks forward navigation, while feedback text
 * is forwarded unchanged.
 */
package com.syvafen.android.presentation.survey.owner

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.syvafen.android.presentation.survey.owner.composable.feedback.OwnerSurveyFeedbackScreen
import com.syvafen.android.presentation.survey.owner.composable.feedback.OwnerSurveyFeedbackViewModel
import com.syvafen.android.presentation.survey.owner.composable.nps.OwnerSurveyNpsScreen
import com.syvafen.android.presentation.survey.owner.composable.nps.OwnerSurveyNpsViewModel
import com.syvafen.android.utils.animatedComposable
import com.raltatia.cobalt.presentation.composable.StickyFooterState

/**
 * startDestination should match one of the routes registered below, "nps" or "feedback".
 */
@Composable
internal fun OwnerSurveyNavGraph(
    navHostController: NavHostController,
    startDestination: String,
    npsUiState: OwnerSurveyNpsViewModel.ViewState,
    feedbackUiState: OwnerSurveyFeedbackViewModel.ViewState,
    stickyFooterState: StickyFooterState,
    setIsAllowedToNavigateForward: (isAllowed: Boolean) -> Unit,
    onRatingChange: (rating: Int) -> Unit,
    onFeedbackTextChange: (rating: String) -> Unit,
) {
    NavHost(
        navController = navHostController,
        startDestination = startDestination
    ) {
        animatedComposable("nps") {
            val scrollState: ScrollState = rememberScrollState()

            // Keyed on canScrollForward, so the effect reruns only when that flag flips: the
            // footer is elevated while content remains below and flattens once the end is reached.
            LaunchedEffect(scrollState.canScrollForward) {
                stickyFooterState.setElevated(scrollState.canScrollForward)
            }

            OwnerSurveyNpsScreen(
                contentScrollState = scrollState,
                uiState = npsUiState,
                onRatingChange = { rating ->
                    onRatingChange(rating)
                    setIsAllowedToNavigateForward(true)
                }
            )
        }

        animatedComposable("feedback") {
            val scrollState: ScrollState = rememberScrollState()

            LaunchedEffect(scrollState.canScrollForward) {
                stickyFooterState.setElevated(scrollState.canScrollForward)
            }

            // Unlike the nps step, editing feedback text does not call
            // setIsAllowedToNavigateForward.
            OwnerSurveyFeedbackScreen(
                contentScrollState = scrollState,
                uiState = feedbackUiState,
                setOwnerFeedback = onFeedbackTextChange,
            )
        }
    }
}
