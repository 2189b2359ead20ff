/*
 * Shows the season tiers introduction from a view state: a top bar, a body that is a spinner, a
 * retry error view or the recommendation content, and a sticky footer with two buttons.
 * SeasonTiersIntroductionScreen picks the body by testing loading first, then error, then value,
 * and draws the footer only when loading is done and a value exists. The primary footer button
 * hands the recommendation url to the caller. Every other action is a plain callback, so
 * navigation and reloading stay outside these composables. The private composables each build one
 * branch.
 */
package com.syvafen.android.presentation.car.seasontiers.introduction

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.car.seasontiers.SeasonTiersRecommendations
import com.syvafen.android.domain.car.seasontiers.SeasonTiersActivityViewModel
import com.syvafen.android.presentation.car.seasontiers.introduction.composable.SeasonTiersIntroductionCarGallery
import com.syvafen.android.presentation.common.composable.ErrorView
import com.syvafen.android.util.ErrorMessageUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Stack
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.rememberStickyFooterState
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Holds no state of its own apart from the remembered footer state. What is drawn depends only on
 * uiState, and every user action leaves through one of the callbacks.
 */
@Composable
fun SeasonTiersIntroductionScreen(
    topAppBar: @Composable () -> Unit,
    uiState: SeasonTiersActivityViewModel.ViewState,
    navigateToCalculationInformation: () -> Unit,
    onRetryClick: () -> Unit,
    onFooterPrimaryButtonClick: (url: String) -> Unit,
    onFooterSecondaryButtonClick: () -> Unit
) {
    // Remembered so the scaffold gets the same footer state on every recomposition. It starts from
    // false and is passed only to StickyFooterScaffold.
    val footerState = rememberStickyFooterState(false)
    StickyFooterScaffold(
        topBar = topAppBar,
        footer = {
            if (!uiState.isLoading && uiState.value != null) {
                // The footer depends on the value, not the error. A state that is not loading and
                // carries both an error and a value shows this footer above the error body. The
                // url is read from uiState.value when the primary button is clicked.
                Footer(
                    onPrimaryButtonClick = { onFooterPrimaryButtonClick(uiState.value.url) },
                    onSecondaryButtonClick = onFooterSecondaryButtonClick
                )
            }
        },
        stickyFooterState = footerState,
        content = {
            when {
                // Loading is tested first, so a state that is loading and also holds an error or
                // old data shows only the spinner.
                uiState.isLoading -> LoadingScreen()
                // Error outranks value, so a state carrying both shows the error with a retry
                // button.
                uiState.error != null -> ErrorScreen(
                    uiState.error,
                    { onRetryClick() }
                )
                // When the state is not loading and has neither an error nor a value, no branch
                // matches and the content area stays empty.
                uiState.value != null -> SeasonTiersIntroduction(
                    uiState.value,
                    { navigateToCalculationInformation() }
                )
            }
        }
    )
}

@Composable
private fun LoadingScreen() {
    // Fills the whole content area so the spinner sits centred in it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = CobaltTheme.colors.fillSecondary
        )
    }
}

/**
 * Uses only photoUrls, subtitle and title from the recommendations. The selling-point rows and the
 * calculation row come from string and drawable resources. The column scrolls, so long titles or
 * small screens do not clip the rows below.
 */
@Composable
private fun SeasonTiersIntroduction(
    recommendations: SeasonTiersRecommendations,
    navigateToCalculationInformation: () -> Unit
) {
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .padding(top = Dimens.Spacing.SIZE_100),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the first photo url is used. An empty list passes null to the gallery.
        SeasonTiersIntroductionCarGallery(
            carPhotoUrl = recommendations.photoUrls.firstOrNull()
        )
        Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
        // Kotlin's uppercase() uses Locale.ROOT, so the tag text does not change with the device
        // language.
        Text(
            text = recommendations.subtitle.uppercase(),
            color = CobaltTheme.colors.textSubdued,
            style = CobaltTheme.typography.tag
        )
        Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_200))
        // The horizontal padding keeps a centred title that wraps to several lines away from the
        // screen edges.
        Text(
            text = recommendations.title,
            modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200),
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(Dimens.Spacing.SIZE_100))
        BasicDescription(
            title = stringResource(
                id = R.string.season_tiers_recommendations_intro_usp_1_title
            ),
            subtitle = stringResource(
                id = R.string.season_tiers_recommendations_intro_usp_1_description
            ),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_graph_up
            )
        )
        BasicDescription(
            title = stringResource(
                id = R.string.season_tiers_recommendations_intro_usp_2_title
            ),
            subtitle = stringResource(
                id = R.string.season_tiers_recommendations_intro_usp_2_description
            ),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_incident
            )
        )
        // The row's click calls navigateToCalculationInformation, which the public screen forwards
        // unchanged.
        Stack {
            Basic(
                title = stringResource(R.string.season_tiers_recommendations_intro_calculation_button),
                icon = IconConfiguration(
                    iconResId = R.drawable.ic_cobalt_question_circle
                ),
                onClick = ActionType.ClickableAction.Override { navigateToCalculationInformation() }
            )
        }
    }
}

@Composable
private fun ErrorScreen(
    error: Throwable,
    onActionClick: () -> Unit
) {
    // Builds the message from the throwable and the current context through ErrorMessageUtils. The
    // retry button calls onActionClick, which the public screen wires to onRetryClick.
    ErrorView(
        message = ErrorMessageUtils.getErrorMessage(LocalContext.current, error),
        buttonText = stringResource(R.string.shared_retry),
        onActionClick = onActionClick
    )
}

@Composable
private fun Footer(
    onPrimaryButtonClick: () -> Unit,
    onSecondaryButtonClick: () -> Unit
) {
    // Stacks two full-width buttons with SIZE_100 between them and SIZE_200 padding on all sides.
    // The labels come from resources, and the clicks go to the callbacks given by the public
    // screen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_100),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(
                R.string.season_tiers_recommendations_intro_primary_button
            ),
            onClick = onPrimaryButtonClick
        )
        SecondaryButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(
                R.string.season_tiers_recommendations_intro_secondary_button
            ),
            onClick = onSecondaryButtonClick
        )
    }
}
