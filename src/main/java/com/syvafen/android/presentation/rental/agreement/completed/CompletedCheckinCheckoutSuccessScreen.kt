/*
 * Builds the full-screen status pages shown after a rental check-in or check-out finishes,
 * reporting whether the agreement pictures are uploaded. Both public screens pick a title from the
 * upload state and a list of icon and text rows, then hand everything to one shared private
 * layout. That layout draws the title at the top and a rounded bottom sheet holding the rows, the
 * upload footer and a button that calls the caller's next action. The sheet's measured height is
 * written into state after layout, so a later recomposition decides whether the illustration above
 * it still fits.
 */
package com.syvafen.android.presentation.rental.agreement.completed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.rental.agreement.AgreementUploadWatcher
import com.syvafen.android.presentation.rental.show.AgreementUploadFooter
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Shared layout for both screens; each row pair is read as a drawable resource first and a string
 * resource second.
 */
@Composable
private fun CheckinCheckoutStatusScreen(
    @StringRes titleResId: Int,
    @DrawableRes illustrationResId: Int,
    bottomSheetBasicIconTextResIdList: List<Pair<Int, Int>>,
    uploadUiState: AgreementUploadWatcher.UploadUiState,
    onNextClick: () -> Unit
) {
    // Both heights are pixels held in remembered state, so writing them triggers recomposition and
    // survives it.
    val screenHeight = remember { mutableStateOf(0) }
    val bottomSheetHeight = remember { mutableStateOf(0) }
    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(CobaltTheme.colors.backgroundDriver)) {
        // Rewritten on every composition from the box's constraints, so the threshold below
        // follows rotation or resizing.
        screenHeight.value = LocalDensity.current.run { maxHeight.roundToPx() }
        Text(
            modifier = Modifier.align(Alignment.TopCenter).padding(Dimens.Spacing.SIZE_200),
            text = stringResource(titleResId),
            color = CobaltTheme.colors.textDriver,
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.titleLarge,
        )
        // Aligned to the bottom, so the illustration sits directly above the sheet and is pushed
        // up as the sheet grows.
        Column(modifier = Modifier.align(Alignment.BottomCenter), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // Only show the illustration while the bottom sheet takes less than a third of the screen
            if (bottomSheetHeight.value < screenHeight.value / 3) {
                // On the first frame the sheet height is still 0, so the image shows; with a 2400
                // px screen the limit is 800 px, and a measured 900 px sheet hides it on the next
                // pass.
                Image(painter = painterResource(illustrationResId), contentDescription = null)
            }
            // The same shape is used for clipping and background so that only the top corners are
            // rounded and the content matches them.
            val shape = RoundedCornerShape(topStart = Dimens.CORNER_RADIUS_150, topEnd = Dimens.CORNER_RADIUS_150)
            // The onSizeChanged callback reports the height after layout, feeding the illustration
            // check above rather than the current frame.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .clip(shape)
                    .background(CobaltTheme.colors.backgroundPrimary, shape)
                    .padding(vertical = Dimens.Spacing.SIZE_200)
                    .onSizeChanged { size ->
                        bottomSheetHeight.value = size.height
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Rows appear in list order; an empty list leaves only the divider, footer and
                // button.
                bottomSheetBasicIconTextResIdList.forEach { (iconRes, textRes) ->
                    Basic(
                        icon = IconConfiguration(iconResId = iconRes),
                        title = stringResource(textRes),
                    )
                }
                Divider(modifier = Modifier.fillMaxWidth())
                // The footer is shown without its own button because the primary button below is
                // the sheet's only action.
                AgreementUploadFooter(uploadUiState, hasButton = false)
                PrimaryButton(
                    modifier = Modifier.padding(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_100).fillMaxWidth(),
                    text = stringResource(R.string.agreement_open_checkin_completed_see_my_rental),
                    onClick = onNextClick,
                )
            }
        }
    }
}

/**
 * Check-in variant with three rows.
 */
@Composable
fun CompletedCheckinStatusScreen(
    uploadUiState: AgreementUploadWatcher.UploadUiState,
    onNextClick: () -> Unit
) {
    // Only the Success state selects the success title; every other upload state shows the
    // processing text.
    val titleResId =
        if (uploadUiState.state is AgreementUploadWatcher.UploadState.Success) R.string.agreement_open_completed_pictures_upload_success else R.string.agreement_open_completed_pictures_upload_processing
    val bottomSheetIcons = arrayListOf(
        R.drawable.ic_cobalt_clock to R.string.agreement_open_checkin_completed_uploading_steps_be_on_time,
        R.drawable.ic_cobalt_wheel to R.string.agreement_open_checkin_completed_uploading_steps_drive_safely,
        R.drawable.ic_cobalt_ok_hand to R.string.agreement_open_checkin_completed_uploading_steps_keep_clean,
    )
    CheckinCheckoutStatusScreen(
        titleResId = titleResId,
        illustrationResId = R.drawable.illustration_checkin_completed_car,
        bottomSheetBasicIconTextResIdList = bottomSheetIcons,
        uploadUiState = uploadUiState,
        onNextClick = onNextClick,
    )
}

/**
 * Check-out variant with two rows, reusing the check-in illustration.
 */
@Composable
fun CompletedCheckoutStatusScreen(
    uploadUiState: AgreementUploadWatcher.UploadUiState,
    onNextClick: () -> Unit
) {
    // Same title choice as check-in: Success gives the success text, anything else the processing
    // text.
    val titleResId =
        if (uploadUiState.state is AgreementUploadWatcher.UploadState.Success) R.string.agreement_open_completed_pictures_upload_success else R.string.agreement_open_completed_pictures_upload_processing
    val bottomSheetIcons = arrayListOf(
        R.drawable.ic_cobalt_star to R.string.agreement_open_checkout_completed_uploading_steps_review,
        R.drawable.ic_cobalt_share_android to R.string.agreement_open_checkout_completed_uploading_steps_share,
    )
    CheckinCheckoutStatusScreen(
        titleResId = titleResId,
        illustrationResId = R.drawable.illustration_checkin_completed_car,
        bottomSheetBasicIconTextResIdList = bottomSheetIcons,
        uploadUiState = uploadUiState,
        onNextClick = onNextClick,
    )
}
