/*
 * Hosts a four-destination navigation graph for a rental cancellation flow: options,
 * precancellation, explanation and success. One activity-level CancellationViewModel is shared by
 * all four destinations. Each screen receives that model's setIsAllowedToNavigateForward, so
 * whichever destination is showing decides whether forward navigation is allowed. The options and
 * explanation screens keep their own view models. The precancellation and explanation screens read
 * the activity model's uiState at composition. The caller supplies the start route and the click
 * callbacks.
 */
package com.syvafen.android.presentation.rental.cancellation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.cancellation.CancellationCaseHelper
import com.syvafen.android.data.model.rental.cancellation.CancellationOptions
import com.syvafen.android.domain.rental.cancellation.CancellationExplanationViewModel
import com.syvafen.android.domain.rental.cancellation.CancellationOptionsViewModel
import com.syvafen.android.domain.rental.cancellation.CancellationViewModel
import com.syvafen.android.utils.animatedComposable

@Composable
fun CancellationNavGraph(
    navHostController: NavHostController,
    startDestination: String,
    activityViewModel: CancellationViewModel,
    cancellationOptionsViewModel: CancellationOptionsViewModel,
    cancellationExplanationViewModel: CancellationExplanationViewModel,
    onPrecancellationCalloutClick: () -> Unit,
    onNoteLinkClick: () -> Unit,
) {
    // Captured once, outside NavHost, so the destination lambdas can read string resources through
    // it.
    val context = LocalContext.current
    NavHost(
        navController = navHostController,
        startDestination = startDestination
    ) {
        animatedComposable(CancellationRoute.CANCELLATION_OPTIONS.route) {
            CancellationOptionsScreen(
                viewModel = cancellationOptionsViewModel,
                setIsAllowedToNavigateForward = activityViewModel::setIsAllowedToNavigateForward,
                setCancelOption = { cancelOption ->
                    activityViewModel.setIsAllowedToNavigateForward(cancelOption?.value == CancellationOptions.OWNER_CANCELS.value)
                    cancellationOptionsViewModel.setCancelOption(cancelOption)
                }
            )
        }

        animatedComposable(CancellationRoute.PRECANCELLATION.route) {
            val cancellationResponse = activityViewModel.uiState.getValue
            val cancellationPoliciesString = context.resources.getString(R.string.path_help_owner_cancellation)
            // The !! assumes uiState.getValue is non-null whenever this destination composes; a
            // null here throws NullPointerException. The line above passes the same value to the
            // screen unchecked.
            val cancellationFeesText = CancellationCaseHelper.getPrecancellationFeeText(context, activityViewModel.uiState.getValue!!)
            PrecancellationScreen(
                response = cancellationResponse,
                helpCenterPath = cancellationPoliciesString,
                feeText = cancellationFeesText,
                setIsAllowedToNavigateForward = activityViewModel::setIsAllowedToNavigateForward,
                onCalloutClick = onPrecancellationCalloutClick,
                onNoteLinkClick = onNoteLinkClick
            )
        }

        // This route overrides the transitions: it slides in from the start edge and fades out
        // when another destination is pushed over it. Returning to it by back navigation shows it
        // with no animation, and popping it slides it out toward the end edge.
        composable(
            route = CancellationRoute.CANCELLATION_EXPLANATION.route,
            enterTransition = {
                slideIntoContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.Start,
                    tween()
                )
            },
            exitTransition = {
                fadeOut(tween())
            },
            popEnterTransition = {
                EnterTransition.None
            },
            popExitTransition = {
                slideOutOfContainer(
                    towards = AnimatedContentTransitionScope.SlideDirection.End,
                    tween()
                )
            }
        ) {
            val cancellationPoliciesString = context.resources.getString(R.string.path_help_owner_cancellation)
            // The loading flag is read at composition, so the screen reflects whether the post is
            // still in progress.
            val isPostLoading = activityViewModel.uiState.isLoadingPost
            CancellationExplanationScreen(
                helpCenterPath = cancellationPoliciesString,
                viewModel = cancellationExplanationViewModel,
                setIsAllowedToNavigateForward = activityViewModel::setIsAllowedToNavigateForward,
                isLoadingPost = isPostLoading,
                onNoteLinkClick = onNoteLinkClick
            )
        }

        // Only the enter transition is set here, a 500 ms fade-in; the other transitions stay as
        // NavHost defaults.
        composable(
            route = CancellationRoute.CANCELLATION_SUCCESS.route,
            enterTransition = {
                fadeIn(tween(500))
            }
        ) {
            CancellationSuccessScreen(activityViewModel::setIsAllowedToNavigateForward)
        }
    }
}
