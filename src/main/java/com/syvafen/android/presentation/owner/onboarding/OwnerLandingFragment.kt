/*
 * Shows a full-screen Compose landing page for owners. A cropped background photo fills the
 * screen, and a title, subtitle and primary button sit at the bottom over a dark gradient. Tapping
 * the button starts OwnerLandingActivity in its default mode, which opens on the info page rather
 * than the estimator. A screen view is reported to analytics every time the fragment resumes,
 * including when the user comes back from the started activity.
 */
package com.syvafen.android.presentation.owner.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.util.AnalyticsUtils
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Colors
import com.raltatia.cobalt.presentation.theme.Dimens

class OwnerLandingFragment : BaseFragment() {

    /**
     * The fragment's view is a ComposeView built in code, not an inflated XML layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // CobaltTheme wraps the content so that CobaltTheme.typography and CobaltTheme.colors
            // resolve inside OwnerLanding.
            CobaltTheme {
                // The click uses create rather than createWithEstimatorOnly, so the activity
                // begins with OwnerLandingInfoFragment.
                OwnerLanding(
                    onClick = {
                        startActivity(
                            OwnerLandingActivity.create(requireContext())
                        )
                    }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs in onResume rather than onCreateView, so the view is counted again after
        // returning from the activity.
        AnalyticsUtils.sendView("/owner_landing")
    }

    @Composable
    private fun OwnerLanding(
        onClick: () -> Unit
    ) {
        // The image is emitted before the Box, so the Box content is drawn on top of it. Crop
        // keeps the aspect ratio and cuts off any overflow, and a null description marks the photo
        // as decorative for accessibility.
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painterResource(R.drawable.photo_owner_landing),
            contentDescription = null,
            contentScale = ContentScale.Crop
        )
        // BottomStart pins the column to the bottom-left, and the column is only as tall as its
        // content.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomStart
        ) {
            // The gradient runs from fully transparent navy900 at the top to opaque navy900 at the
            // bottom. Because background comes before padding in the chain, the gradient also
            // covers the SIZE_900 top padding, which makes the photo fade into the text area.
            Column(
                modifier = Modifier.background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Colors.navy900.copy(alpha = 0f),
                            Colors.navy900
                        )
                    )
                ).padding(top = Dimens.Grid.SIZE_900),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title has only horizontal padding. The gap below it comes from the
                // subtitle's top padding.
                Text(
                    modifier = Modifier.padding(
                        start = Dimens.Spacing.SIZE_200,
                        end = Dimens.Spacing.SIZE_200
                    ),
                    text = stringResource(R.string.onboarding_owner_page_1_title),
                    style = CobaltTheme.typography.headlineLarge,
                    color = CobaltTheme.colors.textOwner
                )
                Text(
                    modifier = Modifier.padding(Dimens.Spacing.SIZE_200),
                    text = stringResource(R.string.onboarding_owner_page_1_subtitle),
                    style = CobaltTheme.typography.titleSmall,
                    color = CobaltTheme.colors.textOwner
                )
                // fillMaxWidth comes after padding, so the button spans the full width minus
                // SIZE_200 on each side.
                PrimaryButton(
                    modifier = Modifier
                        .padding(Dimens.Spacing.SIZE_200)
                        .fillMaxWidth(),
                    text = stringResource(R.string.onboarding_owner_page_1_button),
                    onClick = onClick
                )
            }
        }
    }
}
