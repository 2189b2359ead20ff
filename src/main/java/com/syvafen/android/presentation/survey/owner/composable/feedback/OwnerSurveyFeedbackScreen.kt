/*
 * Shows a vertically scrolling column with a title and a text area for owner feedback, driven only
 * by the state passed in. The text area displays uiState.feedbackText and forwards each edit
 * unchanged to setOwnerFeedback, so the caller owns the text and must feed updates back through
 * uiState. A remembered nested-scroll connection wraps the column's own scroll and absorbs
 * whatever vertical scroll the column leaves over.
 */
package com.syvafen.android.presentation.survey.owner.composable.feedback

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.rental.cancellation.composable.TextArea
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun OwnerSurveyFeedbackScreen(
    uiState: OwnerSurveyFeedbackViewModel.ViewState,
    contentScrollState: ScrollState = rememberScrollState(),
    setOwnerFeedback: (feedbackText: String) -> Unit,
) {
    // Consumes the remaining vertical scroll so it is not passed on to the parents
    val nestedScrollConnection = remember {
        // Built once inside remember, so recompositions reuse the same connection instead of
        // attaching a new one.
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Reports all leftover vertical delta as consumed and none of the horizontal; e.g.
                // available (5, 20) after the column hits its end returns (0, 20), so parents see
                // only the 5 px horizontal remainder.
                return Offset(0f, available.y)
            }
        }
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .nestedScroll(connection = nestedScrollConnection)
            .padding(
                horizontal = Dimens.Spacing.SIZE_200,
                vertical = 0.dp
            )
            .verticalScroll(contentScrollState)
    ) {
        Text(
            text = stringResource(R.string.owner_nps_feedback_title),
            style = CobaltTheme.typography.titleSmall
        )
        TextArea(
            paddingValues = PaddingValues(top = Dimens.Spacing.SIZE_200),
            placeholderText = stringResource(R.string.owner_nps_feedback_text_placeholder),
            value = uiState.feedbackText
        ) { newValue ->
            setOwnerFeedback(newValue)
        }
    }
}
