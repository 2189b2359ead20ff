/*
 * Builds the success screen shown at the end of the new car form. A scaffold places the success
 * title in its content area and an action footer in its sticky footer. isKeyExchange picks which
 * footer variant is drawn, and isUSCar changes the wording of the title and of the key exchange
 * footer. Both footers run the supplied action only when it is a ClickableAction.
 */
package com.syvafen.android.presentation.newcarform.end.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.OwnerSuccessScreen
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.theme.OwnerScreenCobaltTheme

@Composable
fun NewCarFormSuccessScreen(
    isKeyExchange: Boolean,
    isUSCar: Boolean,
    openChecklist: ActionType
) {
    // The topBar lambda is empty, so the screen has no top bar. Only the content and the sticky
    // footer are drawn.
    StickyFooterScaffold(
        topBar = {},
        footer = { Footer(isKeyExchange = isKeyExchange, isUSCar = isUSCar, onButtonClick = openChecklist) },
        content = {
            NewCarFormSuccess(isUSCar = isUSCar)
        },
    )
}

@Composable
private fun NewCarFormSuccess(isUSCar: Boolean, isCarVisible: Boolean = false) {
    // The title depends only on isUSCar. For example, isUSCar = true selects the "without open US"
    // title whichever footer appears.
    val titleResource = if (isUSCar) R.string.car_wizard_success_without_open_us_title else R.string.car_wizard_success_title
    // Only the content is wrapped in OwnerScreenCobaltTheme. The footer is drawn outside this
    // theme.
    OwnerScreenCobaltTheme {
        OwnerSuccessScreen(
            titleText = stringResource(id = titleResource),
            isCarVisible = isCarVisible
        )
    }
}

@Composable
private fun Footer(
    isKeyExchange: Boolean = false,
    isUSCar: Boolean = false,
    onButtonClick: ActionType
) {
    // The connect footer ignores isUSCar. With isKeyExchange = false and isUSCar = true, the US
    // title is shown above the non-US subtitle, both descriptions and the non-US button label.
    if (isKeyExchange) {
        KeyExchangeFooterContent(isUSCar = isUSCar, onButtonClick = onButtonClick)
    } else {
        ConnectFooterContent(onButtonClick = onButtonClick)
    }
}

@Composable
private fun KeyExchangeFooterContent(isUSCar: Boolean, onButtonClick: ActionType) {
    // Outer padding and the gap between children both use SIZE_200.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        horizontalAlignment = Alignment.Start
    ) {
        // A US car gets a single body-styled line in place of the subtitle and car description.
        if (isUSCar) {
            Text(
                text = stringResource(R.string.car_wizard_success_without_open_us_usp_1),
                style = CobaltTheme.typography.bodyMedium
            )
        } else {
            Text(
                text = stringResource(R.string.car_wizard_success_subtitle),
                style = CobaltTheme.typography.titleMedium,
            )
            BasicDescription(
                title = stringResource(R.string.car_wizard_success_usp_1_title),
                subtitle = stringResource(R.string.car_wizard_success_usp_1_description),
                icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_car)
            )
        }
        // The click handler casts onButtonClick safely. Any other ActionType, or a null callback,
        // makes the button do nothing.
        PrimaryButton(
            text = if (isUSCar) {
                stringResource(R.string.car_wizard_success_without_open_us_action)
            } else {
                stringResource(R.string.car_wizard_success_action)
            },
            onClick = { (onButtonClick as? ActionType.ClickableAction)?.callback?.invoke() },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ConnectFooterContent(onButtonClick: ActionType) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.Spacing.SIZE_200),
        verticalArrangement = Arrangement.spacedBy(Dimens.Spacing.SIZE_200),
        horizontalAlignment = Alignment.Start
    ) {
        // Unlike the key exchange footer, this text never changes with the car's region.
        Text(
            text = stringResource(R.string.car_wizard_success_subtitle),
            style = CobaltTheme.typography.titleMedium,
        )
        BasicDescription(
            title = stringResource(R.string.car_wizard_success_usp_1_title),
            subtitle = stringResource(R.string.car_wizard_success_usp_1_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_car)
        )
        // The second description, shown with a wrench icon, appears only in this footer.
        BasicDescription(
            title = stringResource(R.string.car_wizard_success_usp_2_title),
            subtitle = stringResource(R.string.car_wizard_success_usp_2_description),
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_wrench)
        )
        // The label is always the non-US action string.
        PrimaryButton(
            text = stringResource(R.string.car_wizard_success_action),
            onClick = { (onButtonClick as? ActionType.ClickableAction)?.callback?.invoke() },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
