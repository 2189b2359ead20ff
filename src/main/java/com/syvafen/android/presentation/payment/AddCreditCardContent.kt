/*
 * Renders the add-card entry of the payment methods screen as a Cobalt Action with the
 * add-credit-card label and icon. The caller's ActionType is passed through unchanged as the click
 * handler.
 */
package com.syvafen.android.presentation.payment

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Action
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration

@Composable
fun AnimatedVisibilityScope.AddCreditCardContent(onAddCreditCardClick: ActionType) {
    // Zero padding leaves the Action with no inset of its own.
    Action(
        text = stringResource(R.string.card_list_title_add),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_credit_card_add),
        paddingValues = PaddingValues(0.dp),
        onClick = onAddCreditCardClick
    )
}
