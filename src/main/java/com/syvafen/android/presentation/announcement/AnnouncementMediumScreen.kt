/*
 * Renders an alert as a scrollable column of an optional image, title, message and up to two
 * action buttons, with a round close button laid over the top-end corner. The caller passes the
 * alert and an optional drawable id, and gets clicks back through three callbacks. Action clicks
 * pass along the action's url, which may be null. One private rule, shouldShowCloseButton, decides
 * both whether the close button is drawn and how much top padding the title gets, so the two
 * always agree.
 */
package com.syvafen.android.presentation.announcement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.rememberAsyncImagePainter
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.model.AlertAction
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Sample alert with a title, a message and two actions that each carry a url, but no image, so a
 * screen built from it shows the close button and uses the larger title padding.
 */
val alertForPreview = Alert(
    title = "Looking to rent out of Florida?",
    message = "The app you are currently using is not available for use outside of Florida. To rent a car in another location, please download the US app.",
    imageUrl = null,
    identifier = null,
    positiveAction = AlertAction(
        title = "Download Getaround US app",
        url = "https://play.google.com/store/apps/details?id=com.raltatia.android",
    ),
    negativeAction = AlertAction(
        title = "Learn more",
        url = "https://www.google.com/",
    ),
)

@Composable
fun AnnouncementMediumScreen(
    alert: Alert,
    imageRes: Int?,
    onCloseClick: () -> Unit,
    onPositiveActionClick: (url: String?) -> Unit,
    onNegativeActionClick: (url: String?) -> Unit,
) {
    // TopEnd alignment applies to the direct children of this Box; the close button is emitted
    // after the Column, so it is drawn on top of the content in that corner.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
        Column(
            modifier = Modifier
                .padding(bottom = Dimens.Spacing.SIZE_200)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A local drawable id takes priority over the remote url, so when both are set the
            // drawable is shown; a null painter means no image row at all.
            val painter = when {
                imageRes != null -> painterResource(id = imageRes)
                alert.imageUrl != null -> rememberAsyncImagePainter(model = alert.imageUrl)
                else -> null
            }
            painter?.let {
                Image(
                    painter = it,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(ratio = 16 / 9f),
                    contentScale = if (alert.imageUrl != null) {
                        ContentScale.Crop
                    } else {
                        ContentScale.Inside
                    },
                )
            }
            // When an image is present the close button sits over the image instead of the title,
            // so the normal padding is enough.
            val topAlertTitlePadding = if (painter == null && alert.shouldShowCloseButton()) {
                // Apply padding to avoid close button overlapping title
                Dimens.Spacing.SIZE_600
            } else {
                Dimens.Spacing.SIZE_200
            }

            alert.title?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(
                        start = Dimens.Spacing.SIZE_200,
                        top = topAlertTitlePadding,
                        end = Dimens.Spacing.SIZE_200,
                        bottom = Dimens.Spacing.SIZE_200,
                    ),
                    style = CobaltTheme.typography.titleLarge,
                )
            }
            alert.message?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(start = Dimens.Spacing.SIZE_200, end = Dimens.Spacing.SIZE_200),
                    style = CobaltTheme.typography.bodyMedium,
                )
            }
            // Each button appears only if its action exists; the click hands over the action's url
            // unchanged, null included, and the caller decides what to open.
            alert.positiveAction?.let { positiveAction ->
                PrimaryButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = Dimens.Spacing.SIZE_200,
                            top = Dimens.Spacing.SIZE_300,
                            end = Dimens.Spacing.SIZE_200,
                            bottom = Dimens.Spacing.SIZE_100,
                        ),
                    text = positiveAction.title,
                    onClick = {
                        onPositiveActionClick(positiveAction.url)
                    },
                )
            }
            alert.negativeAction?.let { negativeAction ->
                SecondaryButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = Dimens.Spacing.SIZE_200,
                        ),
                    text = negativeAction.title,
                    onClick = {
                        onNegativeActionClick(negativeAction.url)
                    },
                )
            }
        }
        // Uses the same rule as the title padding above, so the extra space is reserved exactly
        // when this overlay is drawn.
        if (alert.shouldShowCloseButton()) {
            CloseButton(onCloseClick = onCloseClick)
        }
    }
}

@Composable
private fun CloseButton(onCloseClick: () -> Unit) {
    // The padding keeps the button away from the screen edges; this Box itself is placed at the
    // parent's top end.
    Box(
        modifier = Modifier
            .padding(Dimens.Spacing.SIZE_200),
        contentAlignment = Alignment.TopStart,
    ) {
        // The circular background and border are applied before the size, so both are drawn to fit
        // the fixed Grid size given last.
        IconButton(
            onClick = onCloseClick,
            modifier = Modifier
                .background(color = CobaltTheme.colors.background, shape = CircleShape)
                .border(
                    border = BorderStroke(Dimens.STROKE_100, CobaltTheme.colors.strokeBase),
                    shape = CircleShape,
                )
                .size(Dimens.Grid.SIZE_200),
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                tint = CobaltTheme.colors.textBase,
                modifier = Modifier.size(Dimens.Grid.SIZE_100),
            )
        }
    }
}

/**
 * True when there is no positive action or when the positive action has a url, so the button is
 * hidden only for a positive action whose url is null. For example, a positive action with url =
 * null hides it, while an alert with no positive action at all shows it.
 */
private fun Alert.shouldShowCloseButton(): Boolean =
    positiveAction?.url != null || positiveAction == null
