/*
 * Wraps the cobalt Basic composable and passes title, icon and onClick through to it unchanged.
 * Only when isVerified is true does it add an end slot: a subdued "verified" label followed by a
 * small icon tinted with the success colour.
 */
package com.syvafen.android.presentation.account.composable

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Basic
import androidx.compose.material.Icon
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import androidx.compose.ui.res.painterResource
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * Every parameter has a default. With no arguments, the end slot is null and onClick is
 * ActionType.Default.
 */
@Composable
internal fun VerifiedBasic(
    modifier: Modifier = Modifier,
    title: String? = null,
    icon: IconConfiguration? = null,
    isVerified: Boolean = false,
    onClick: ActionType = ActionType.Default
) {
    Basic(
        modifier = modifier,
        title = title,
        icon = icon,
        endTextContent = if (isVerified) {
            {
                // The braces just above form the composable lambda passed as endTextContent. The
                // Row centres the label and the icon vertically against each other.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = stringResource(R.string.identity_verified_txt),
                        style = CobaltTheme.typography.bodySmall,
                        color = CobaltTheme.colors.textSubdued
                    )
                    // Start padding separates the icon from the label. contentDescription is null,
                    // so accessibility services skip the icon and only the text conveys the
                    // verified state.
                    Icon(
                        modifier = Modifier
                            .padding(start = Dimens.Spacing.SIZE_100)
                            .size(Dimens.Grid.SIZE_100),
                        painter = painterResource(R.drawable.ic_cobalt_check_circle_filled),
                        contentDescription = null,
                        tint = CobaltTheme.colors.iconSuccess
                    )
                }
            }
        } else {
            // Null rather than an empty lambda, so Basic receives no end content at all for an
            // unverified item.
            null
        },
        onClick = onClick
    )
}
