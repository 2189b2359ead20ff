/*
 * Renders one clickable car summary row with an optional trailing status marker chosen from a
 * StateCarSummaryState. The car details always fill the free width, and the marker sits at the
 * end: a spinner while pending, an error icon on error, and nothing otherwise. The test tags let
 * UI tests find each marker.
 */
package com.syvafen.android.presentation.owner.carkeys

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.model.IconStyle
import com.raltatia.cobalt.presentation.composable.CarSummary
import com.raltatia.cobalt.presentation.composable.internal.CobaltIcon
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun StateCarSummary(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    photoUrl: String?,
    plateNumber: String,
    state: StateCarSummaryState = StateCarSummaryState.UNKNOWN,
    onClick: () -> Unit,
) {
    // The caller's modifier goes after the width and height modifiers but before clickable, so any
    // padding it adds lies outside the clickable area. IntrinsicSize.Min sizes the row to its
    // children's minimum intrinsic height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min)
            .then(modifier)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the summary the width left after the trailing marker is measured, so the
        // marker keeps its full size.
        CarSummary(
            modifier = Modifier.weight(1f),
            title = title,
            subtitle = subtitle,
            photoUrl = photoUrl,
            plateNumber = plateNumber
        )

        when (state) {
            StateCarSummaryState.PENDING -> {
                // requiredSize fixes the spinner at the icon size, and the inner padding then
                // shrinks the ring inside that box. The outer end padding spaces it from the row
                // edge, as with the error icon.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(end = Dimens.Spacing.SIZE_200)
                        .requiredSize(Dimens.ITEM_ICON_SIZE)
                        .padding(Dimens.Spacing.SIZE_100)
                        .testTag("StateCarSummary.LOADER"),
                    color = CobaltTheme.colors.fillSecondary,
                    strokeWidth = Dimens.STROKE_200,
                )
            }
            StateCarSummaryState.ERROR -> {
                CobaltIcon(
                    modifier = Modifier
                        .padding(end = Dimens.Spacing.SIZE_200)
                        .testTag("StateCarSummary.ERROR"),
                    icon = IconConfiguration(
                        iconResId = R.drawable.ic_cobalt_info_circle,
                        iconStyle = IconStyle.Error
                    )
                )
            }
            // SUCCESS and UNKNOWN add no trailing content, so the summary takes the whole row
            // width.
            StateCarSummaryState.SUCCESS -> {
            }
            StateCarSummaryState.UNKNOWN -> {
            }
        }
    }
}
