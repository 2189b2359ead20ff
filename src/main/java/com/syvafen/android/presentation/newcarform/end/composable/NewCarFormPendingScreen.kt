/*
 * Renders a full-screen, neutrally themed layout with a close icon in the top bar, a centred
 * header with an illustration and title, and a sticky footer holding a description and a primary
 * button. The public composable builds the scaffold, and the two private helpers supply its top
 * bar and footer. Both the close icon and the footer button receive the same caller-supplied
 * callback.
 */
package com.syvafen.android.presentation.newcarform.end.composable

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.BasicDescription
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBar
import com.raltatia.cobalt.presentation.composable.ExtendedTopAppBarConfiguration
import com.raltatia.cobalt.presentation.composable.HeaderBig
import com.raltatia.cobalt.presentation.composable.NavigationType
import com.raltatia.cobalt.presentation.composable.StickyFooterScaffold
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.theme.NeutralScreenCobaltTheme

/**
 * The title defaults to the submission title string, but callers may pass any string resource.
 * openCarIndex is the only action this screen exposes, so giving the close icon and the button
 * different behaviour needs a second parameter.
 */
@Composable
fun NewCarFormPendingScreen(
    @StringRes titleResId: Int = R.string.car_wizard_us_connect_car_submission_title,
    openCarIndex: () -> Unit
) = NeutralScreenCobaltTheme {
    StickyFooterScaffold(
        topBar = {
            TopBar(onCloseClick = openCarIndex)
        },
        footer = {
            Footer(onButtonClick = openCarIndex)
        },
    ) {
        // The box fills the scaffold body and centres the header both ways. Horizontal padding
        // keeps the header off the screen edges.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = Dimens.Spacing.SIZE_400),
            contentAlignment = Alignment.Center
        ) {
            HeaderBig(
                title = stringResource(id = titleResId),
                illustration = R.drawable.il_cobalt_hello_headset
            )
        }
    }
}

@Composable
private fun TopBar(
    onCloseClick: () -> Unit
) {
    // The builder call sets close-style navigation, so the top bar's only control invokes
    // onCloseClick.
    ExtendedTopAppBar(
        configuration = ExtendedTopAppBarConfiguration()
            .navigation(NavigationType.CLOSE, onCloseClick)
    )
}

@Composable
private fun Footer(
    onButtonClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The column stacks its children top to bottom, so this description always sits above the
        // button.
        BasicDescription(
            title = stringResource(
                id = R.string.car_wizard_us_connect_car_submission_usp_title
            ),
            subtitle = stringResource(
                id = R.string.car_wizard_us_connect_car_submission_usp_description
            ),
            icon = IconConfiguration(
                iconResId = R.drawable.ic_cobalt_phone
            )
        )
        // The button first fills the width, then padding is applied on every side, so it ends up
        // inset from the footer's edges.
        PrimaryButton(
            onClick = onButtonClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.Spacing.SIZE_200),
            text = stringResource(
                id = R.string.car_wizard_us_connect_car_submission_button
            )
        )
    }
}
