/*
 * Builds the app-switch onboarding screen for one user, choosing its wording by whether that user
 * has cars. The title and description string resources are picked once from hasCars. They then
 * feed a top-to-bottom column: an icon with a tag, an optional offer label, a headline and an
 * HTML-rendered description. The icon block lives in a private composable that stacks a bordered
 * card with a tag drawn over its corner.
 */
package com.syvafen.android.presentation.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.onboarding.AppSwitchUser
import com.raltatia.cobalt.presentation.composable.Tag
import com.raltatia.cobalt.presentation.composable.internal.HtmlText
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun AppSwitchOnboardingContent(appSwitchUser: AppSwitchUser) {
    // Title and description switch on the same flag, so a user with cars always gets both owner
    // strings and every other user gets both generic ones.
    val title = if (appSwitchUser.hasCars) R.string.onboarding_owner_app_switch_title
    else R.string.onboarding_app_switch_title
    val description = if (appSwitchUser.hasCars) R.string.onboarding_owner_app_switch_description
    else R.string.onboarding_app_switch_description
    Column(
        modifier = Modifier
            .padding(Dimens.Spacing.SIZE_200)
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        AppIconWithTag()
        // The offer label appears only for users without cars and is uppercased when rendered, so
        // the resource itself can stay in normal case.
        if (!appSwitchUser.hasCars) {
            Text(
                text = stringResource(id = R.string.onboarding_app_switch_offer).uppercase(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Dimens.Spacing.SIZE_100),
                color = CobaltTheme.colors.textInfoAlt,
                textAlign = TextAlign.Center,
                style = CobaltTheme.typography.labelSmall
            )
        }

        // The title resource takes the first name as a format argument; a null name is passed as
        // an empty string, so the argument is always supplied.
        Text(
            text = stringResource(id = title, appSwitchUser.firstName.orEmpty()),
            modifier = Modifier.padding(top = Dimens.Spacing.SIZE_100, bottom = Dimens.Spacing.SIZE_300),
            textAlign = TextAlign.Center,
            style = CobaltTheme.typography.headlineLarge
        )
        // HtmlText renders any markup in the description resource instead of showing it as literal
        // text.
        HtmlText(
            text = stringResource(id = description),
            modifier = Modifier
                .padding(vertical = Dimens.Spacing.SIZE_200)
                .fillMaxWidth(),
            style = CobaltTheme.typography.bodyMedium
        )
    }
}

@Composable
private fun AppIconWithTag() {
    // Box draws its children in order, so the Tag, declared after the Card, is painted on top of
    // it.
    Box(
        modifier = Modifier
            .wrapContentHeight()
            .padding(vertical = Dimens.Spacing.SIZE_400),
        contentAlignment = Alignment.TopStart
    ) {
        // Width and height share one size, keeping the card square; its padding leaves room for
        // the tag to overlap the corner.
        Card(
            modifier = Modifier
                .padding(Dimens.Spacing.SIZE_100)
                .width(Dimens.Grid.SIZE_800)
                .height(Dimens.Grid.SIZE_800)
                .align(Alignment.Center),
            shape = RoundedCornerShape(Dimens.CORNER_RADIUS_300),
            border = BorderStroke(Dimens.STROKE_200, CobaltTheme.colors.strokeBase),
            elevation = Dimens.CARD_ELEVATION
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_owner_app_icon),
                contentDescription = ""
            )
        }

        Tag(
            modifier = Modifier.align(Alignment.TopEnd),
            text = stringResource(id = R.string.onboarding_app_switch_icon_tag),
            textColor = CobaltTheme.colors.textSuccessAlt,
            backgroundColor = CobaltTheme.colors.backgroundSuccessAlt
        )
    }
}
