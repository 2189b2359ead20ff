/*
 * Renders a multi-step rental cancellation flow inside a sticky-footer scaffold, with all state
 * read from a ViewState and every change sent back through caller callbacks. The body shows an
 * error view, a spinner or the nested navigation graph, depending on the result of fetching the
 * cancellation data. The footer changes its text, its extra items and its button label according
 * to the current route. Errors from posting appear as an alert on top of the screen. Dismissing
 * the alert clears the error and works out again whether forward navigation is allowed, using the
 * explanation check.
 */
package com.syvafen.android.presentation.rental.cancellation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.rental.cancellation.CancellationCase
import com.syvafen.android.data.model.rental.cancellation.CancellationCaseHelper
import com.syvafen.android.domain.rental.cancellation.CancellationViewModel
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens.Spacing

/**
 * Holds no state of its own: currentRoute decides whether the top bar shows, what the footer
 * contains and which label the footer button gets, while uiState decides the body and the alert.
 */
@Composable
fun CancellationScreen(
    uiState: CancellationViewModel.ViewState,
    rentalId: Long,
    navGraph: @Composable () -> Unit,
    currentRoute: String,
    setIsAllowedToNavigateForward: (Boolean) -> Unit,
    getCancellation: () -> Unit,
    setPostError: (Throwable?) -> Unit,
    isExplanationProvided: () -> Boolean,
    onFooterButtonClick: (currentRoute: String) -> Unit,
    onCloseClick: () -> Unit
) {
    // On the success route the top bar is left out entirely; on other routes its progress
    // indicator follows isLoadingPost.
    StickyFooterScaffold(
        topBar = {
            if (currentRoute != CancellationRoute.CANCELLATION_SUCCESS.route) {
                ExtendedTopAppBar(
                    configuration = ExtendedTopAppBarConfiguration()
                        .navigation(
                            type = NavigationType.CLOSE,
                            onClick = onCloseClick
                        ).progress(
                            uiState.isLoadingPost
                        ),
                    title = stringResource(
                        R.string.dashboard_rental_show_title,
                        rentalId
                    )
                )
            }
        },
        footer = {
            Footer(
                uiState,
                currentRoute = currentRoute,
                onButtonClick = onFooterButtonClick
            )
        },
    ) {
        // The checks run in order, so a fetch error wins over loading and over any value already
        // loaded; if there is no error, no loading and no value, the body stays empty.
        when {
            uiState.getError != null -> {
                // This runs during composition, so every recomposition while getError is set
                // disables the footer button again.
                setIsAllowedToNavigateForward.invoke(false)
                ErrorScreen(uiState.getError, getCancellation)
            }
            uiState.isLoadingGet -> {
                LoadingScreen()
            }
            uiState.getValue != null -> {
                // The nested graph is composed only once a value exists, and the footer's non-null
                // accesses depend on that.
                navGraph()
            }
        }
    }
    // The alert is drawn in addition to the scaffold, so the underlying screen stays composed
    // behind it.
    uiState.postError?.let {
        Alert(
            text = ErrorMessageUtils.getErrorMessage(
                context = LocalContext.current,
                error = it
            ),
            positiveText = stringResource(R.string.shared_ok),
            onDismiss = {
                // Dismiss the error and restore forward navigation based on the explanation state
                setPostError.invoke(null)
                setIsAllowedToNavigateForward.invoke(isExplanationProvided.invoke())
            }
        )
    }
}

/**
 * Retry calls getCancellation, which is expected to fetch again and so replace getError with a
 * loading or value state.
 */
@Composable
private fun ErrorScreen(
    e: Throwable,
    getCancellation: () -> Unit
) {
    ErrorView(
        message = ErrorMessageUtils.getErrorMessage(
            context = LocalContext.current,
            error = e
        ),
        buttonText = stringResource(R.string.shared_retry),
        onActionClick = { getCancellation.invoke() }
    )
}

/**
 * The button is composed on every route, while the explanation text and the success items appear
 * and disappear with animation as currentRoute changes.
 */
@Composable
private fun Footer(
    uiState: CancellationViewModel.ViewState,
    currentRoute: String,
    onButtonClick: (currentRoute: String) -> Unit
) {
    val context = LocalContext.current
    Column(
        modifier =
        Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Precondition: getValue must be non-null whenever the route is the explanation route,
        // because of the non-null assertion below.
        AnimatedVisibility(visible = currentRoute == CancellationRoute.CANCELLATION_EXPLANATION.route) {
            Text(
                text = CancellationCaseHelper.getFooterText(
                    context,
                    uiState.getValue!!
                ),
                modifier = Modifier.padding(
                    start = Spacing.SIZE_200,
                    end = Spacing.SIZE_200,
                    top = Spacing.SIZE_200
                ),
                color = CobaltTheme.colors.textSubdued,
                textAlign = TextAlign.Center
            )
        }

        AnimatedVisibility(visible = currentRoute == CancellationRoute.CANCELLATION_SUCCESS.route) {
            Column(
                modifier = Modifier
                    .padding(top = Spacing.SIZE_200),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The current rate and then the new rate fill the string's placeholders in that
                // order; after the first assertion, later reads of getValue in this block need no
                // assertion.
                Basic(
                    title = stringResource(
                        R.string.rental_cancellation_success_usp_1_title,
                        uiState.getValue!!.currentCancellationRate, uiState.getValue.newCancellationRate
                    ),
                    icon = IconConfiguration(R.drawable.ic_cobalt_graph_up),
                )
                Basic(
                    title = CancellationCaseHelper.getSuccessFeeText(
                        context,
                        uiState.getValue
                    ),
                    icon = IconConfiguration(R.drawable.ic_cobalt_earning),

                )
                // This third item appears only for CANCELLATION_RATE_BELOW_THRESHOLD; the argument
                // order threshold, fees, late fees, hours must match the placeholders in the
                // string resource.
                if (uiState.getValue.cancellationCase == CancellationCase.CANCELLATION_RATE_BELOW_THRESHOLD) {
                    Basic(
                        title = stringResource(
                            R.string.rental_cancellation_success_usp_3_cancellation_rate_below_threshold,
                            uiState.getValue.cancellationRateThreshold,
                            uiState.getValue.feesAmount,
                            uiState.getValue.lateFeesAmount,
                            uiState.getValue.rentalStartingLimitInHours,
                        ),
                        icon = IconConfiguration(R.drawable.ic_cobalt_warning_circle)
                    )
                }
            }
        }

        // The label comes from mapping currentRoute to its CancellationRoute entry. The enabled
        // flag mirrors isAllowedToNavigateForward, which this screen sets to false on a fetch
        // error and restores when the alert is dismissed. The click passes the route on so the
        // caller can decide the next step.
        PrimaryButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = Spacing.SIZE_200),
            text = stringResource(getCancellationRouteByRoute(currentRoute).footerButtonResId),
            enabled = uiState.isAllowedToNavigateForward,
            onClick = {
                onButtonClick(currentRoute)
            },
        )
    }
}

/**
 * Fills the whole body and centres a spinner there while isLoadingGet is true.
 */
@Composable
private fun LoadingScreen() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = CobaltTheme.colors.fillSecondary)
    }
}
