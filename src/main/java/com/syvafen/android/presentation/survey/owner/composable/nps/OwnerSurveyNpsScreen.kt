/*
 * Lays out the owner NPS survey step as a scrolling column with a title, a subtitle and a rating
 * scale. The screen keeps no state of its own. It shows the rating from the view model's ViewState
 * and sends each new selection up through onRatingChange, so the caller decides whether to store
 * it.
 */
package com.syvafen.android.presentation.survey.owner.composable.nps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
internal fun OwnerSurveyNpsScreen(
    uiState: OwnerSurveyNpsViewModel.ViewState,
    contentScrollState: ScrollState = rememberScrollState(),
    onRatingChange: (rating: Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = Dimens.Spacing.SIZE_200)
            .verticalScroll(contentScrollState),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        horizontalAlignment = Alignment.Start
    ) {
        Basic(
            paddingValues = PaddingValues(),
            title = stringResource(R.string.owner_nps_score_title),
            defaultTitleTextStyle = CobaltTheme.typography.titleSmall
        )
        Text(
            text = stringResource(R.string.owner_nps_score_subtitle),
            style = CobaltTheme.typography.bodyMedium,
            color = CobaltTheme.colors.textBase,
        )

        // uiState.rating is passed unchanged, including null before any choice is made. The
        // callback wrapper is remembered with onRatingChange as its key, so it stays the same
        // instance across recompositions until the caller passes a different callback.
        NpsRatingScale(
            paddingValues = PaddingValues(
                vertical = Dimens.Spacing.SIZE_200
            ),
            rating = uiState.rating,
            onRatingChange = remember(onRatingChange) { { rating -> onRatingChange(rating) } }
        )

    }
}
