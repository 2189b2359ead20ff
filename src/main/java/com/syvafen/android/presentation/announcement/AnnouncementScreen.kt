/*
 * Shows a full-screen announcement: an illustration, a title and body text in a scrolling column,
 * with action buttons pinned in a sticky footer. The caller passes in all the text, the drawable
 * and the click handlers. The only state is the remembered scroll position and footer state. The
 * primary button is always drawn. The secondary button depends on both of its optional arguments.
 */
package com.syvafen.android.presentation.announcement

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.rememberStickyFooterState
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The secondary label and handler default to null, so single-action callers can leave both out.
 */
@Composable
fun AnnouncementScreen(
    @DrawableRes illustrationResId: Int,
    titleText: String,
    bodyText: String,
    primaryButtonText: String,
    secondaryButtonText: String? = null,
    onPrimaryButtonClick: () -> Unit,
    onSecondaryButtonClick: (() -> Unit)? = null,
) {
    // Everything sits inside CobaltTheme, whose typography the two Text elements below read.
    CobaltTheme {
        // The empty topBar lambda leaves the top bar without content. The buttons go in the
        // footer, so they stay in place while the content column scrolls.
        StickyFooterScaffold(
            topBar = {},
            footer = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    PrimaryButton(
                        text = primaryButtonText,
                        onClick = onPrimaryButtonClick,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(Dimens.Spacing.SIZE_200),
                    )

                    // The secondary action is only shown when both its label and handler are given
                    if (secondaryButtonText != null && onSecondaryButtonClick != null) {
                        // There is no top padding here. The primary button's bottom padding of
                        // SIZE_200 already separates the two buttons, so the gap is one SIZE_200
                        // rather than two.
                        SecondaryButton(
                            text = secondaryButtonText,
                            onClick = onSecondaryButtonClick,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = Dimens.Spacing.SIZE_200, end = Dimens.Spacing.SIZE_200, bottom = Dimens.Spacing.SIZE_200),
                        )
                    }
                }
            },
            stickyFooterState = rememberStickyFooterState(false),
        ) {
            // The column fills the screen and scrolls vertically, so long body text or a tall
            // illustration stays reachable.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // A null contentDescription marks the illustration as decorative for accessibility
                // services.
                Image(
                    painter = painterResource(illustrationResId),
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                )

                // The title has no bottom padding. The body text's all-round SIZE_200 padding
                // supplies the gap between title and body.
                Text(
                    text = titleText,
                    style = CobaltTheme.typography.titleLarge,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = Dimens.Spacing.SIZE_200, start = Dimens.Spacing.SIZE_200, end = Dimens.Spacing.SIZE_200),
                )

                Text(
                    text = bodyText,
                    style = CobaltTheme.typography.bodyMedium,
                    modifier = Modifier.fillMaxWidth().padding(Dimens.Spacing.SIZE_200),
                )
            }
        }
    }
}
