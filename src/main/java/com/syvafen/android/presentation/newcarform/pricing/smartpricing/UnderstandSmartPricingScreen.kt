/*
 * Builds the Compose UI for the smart pricing explanation: a top bar with a close button, then a
 * large title followed by three icon-and-text entries. UnderstandSmartPricingScreen picks one of
 * two private content builders from its isUSCar flag. Both builders lay out the same structure and
 * icons and differ only in which string resources they read. The screen holds no state, so closing
 * is left entirely to the caller's onCloseClick.
 */
package com.syvafen.android.presentation.newcarform.pricing.smartpricing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * Stacks the bar and content top to bottom, start-aligned; theme and surface come from the caller,
 * as UnderstandSmartPricingActivity wraps it in CobaltTheme and Surface.
 */
@Composable
fun UnderstandSmartPricingScreen(isUSCar: Boolean, onCloseClick: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bar carries only a close navigation icon wired to onCloseClick, and its title is
        // empty so the heading comes from the content text below.
        ExtendedTopAppBar(
            configuration = ExtendedTopAppBarConfiguration()
                .navigation(
                    type = NavigationType.CLOSE,
                    onClick = onCloseClick
                ),
            title = "",
        )
        // True selects the strings under the smart_pricing_how_it_works_us_ keys, while false,
        // which is also what the activity passes when its extra is absent, selects the keys
        // without that segment.
        if (isUSCar) {
            ContentUs()
        } else {
            ContentEu()
        }
    }
}

/**
 * European variant: a title padded by SIZE_200 on every side, then search, pin and car-check
 * entries in that order, each with the same SIZE_200 padding.
 */
@Composable
private fun ContentEu() {
    Text(
        text = stringResource(R.string.smart_pricing_how_it_works_title),
        modifier = Modifier.padding(
            Dimens.Spacing.SIZE_200
        ),
        style = CobaltTheme.typography.titleLarge
    )
    // Each entry pairs a numbered title and description string with one icon, and the number in
    // the keys matches the entry's position in the list.
    BasicDescription(
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        title = stringResource(R.string.smart_pricing_how_it_works_usp_1_title),
        subtitle = stringResource(R.string.smart_pricing_how_it_works_usp_1_description),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_search
        )
    )
    BasicDescription(
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        title = stringResource(R.string.smart_pricing_how_it_works_usp_2_title),
        subtitle = stringResource(R.string.smart_pricing_how_it_works_usp_2_description),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_pin
        )
    )
    BasicDescription(
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        title = stringResource(R.string.smart_pricing_how_it_works_usp_3_title),
        subtitle = stringResource(R.string.smart_pricing_how_it_works_usp_3_description),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_car_check
        )
    )
}

/**
 * US variant that mirrors ContentEu entry for entry, so a change to layout, padding or icons has
 * to be made in both to keep them in step.
 */
@Composable
private fun ContentUs() {
    Text(
        text = stringResource(R.string.smart_pricing_how_it_works_us_title),
        modifier = Modifier.padding(
            Dimens.Spacing.SIZE_200
        ),
        style = CobaltTheme.typography.titleLarge
    )
    BasicDescription(
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        title = stringResource(R.string.smart_pricing_how_it_works_us_usp_1_title),
        subtitle = stringResource(R.string.smart_pricing_how_it_works_us_usp_1_description),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_search
        )
    )
    BasicDescription(
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        title = stringResource(R.string.smart_pricing_how_it_works_us_usp_2_title),
        subtitle = stringResource(R.string.smart_pricing_how_it_works_us_usp_2_description),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_pin
        )
    )
    BasicDescription(
        paddingValues = PaddingValues(Dimens.Spacing.SIZE_200),
        title = stringResource(R.string.smart_pricing_how_it_works_us_usp_3_title),
        subtitle = stringResource(R.string.smart_pricing_how_it_works_us_usp_3_description),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_car_check
        )
    )
}
