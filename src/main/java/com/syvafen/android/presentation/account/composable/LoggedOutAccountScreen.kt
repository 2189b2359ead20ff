/*
 * Shows the logged-out account state by placing a single AccountCard, with the user icon and a
 * "try later" message, inside BaseAccountScreen.
 */
package com.syvafen.android.presentation.account.composable

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration

@Composable
fun LoggedOutAccountScreen() {
    BaseAccountScreen {
        AccountCard(
            icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_user),
            title = stringResource(R.string.no_internet_login_try_later),
        )
    }
}
