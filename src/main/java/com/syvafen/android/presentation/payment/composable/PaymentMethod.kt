/*
 * Draws one saved payment method as a rounded, bordered row with a brand or generic icon, a
 * one-line title, an optional expiry label, an optional gateway-region badge and an optional
 * trailing icon. PaymentMethod is the public entry point. It passes the same isExpired and
 * isEnabled flags to every child, and each child uses them to dim or recolor its own part. Private
 * helpers map PaymentMethodType and GatewayRegion to titles, tints and drawables.
 */
package com.syvafen.android.presentation.payment.composable

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.payment.GatewayRegion
import com.syvafen.android.domain.payment.PaymentMethodType
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

@Composable
fun PaymentMethod(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(
        horizontal = Dimens.Spacing.SIZE_200,
        vertical = Dimens.Spacing.SIZE_100,
    ),
    type: PaymentMethodType,
    cardTitle: String? = null,
    cardHolder: String? = null,
    displayExpirationDate: String? = null,
    isExpired: Boolean = false,
    isEnabled: Boolean = true,
    isSelected: Boolean = false,
    isInEditMode: Boolean = false,
    isAction: Boolean = false,
    gatewayRegion: GatewayRegion? = null,
    onClick: (() -> Unit)? = null,
) {
    val shape = RoundedCornerShape(Dimens.CORNER_RADIUS_100)

    // Modifier order matters here. The first padding spaces the card from its neighbours because
    // it sits outside the border, and the last padding insets the content inside it. Clipping
    // before clickable keeps the ripple inside the rounded corners. The click is enabled only when
    // onClick is non-null, so the forced unwrap inside the lambda runs only when a handler exists.
    Box(
        modifier = modifier
            .padding(paddingValues)
            .wrapContentHeight()
            .fillMaxWidth()
            .clip(shape)
            .clickable(
                enabled = isEnabled && !isExpired && onClick != null,
                onClick = { onClick!!.invoke() },
            )
            .border(
                width = Dimens.STROKE_100,
                color = CobaltTheme.colors.strokeBase,
                shape = shape,
            )
            .background(CobaltTheme.colors.surface)
            .padding(all = Dimens.Grid.SIZE_100),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            PaymentMethodIcon(
                type = type,
                isExpired = isExpired,
                isEnabled = isEnabled,
            )
            // The weight gives the title all leftover width, so a long title is ellipsized rather
            // than pushing the trailing items out of the row. The caller's cardTitle arrives here
            // as cardNumbers.
            CardTitle(
                modifier = Modifier
                    .weight(1f, fill = true)
                    .padding(start = Dimens.Spacing.SIZE_200),
                type = type,
                cardHolder = cardHolder,
                cardNumbers = cardTitle,
                isExpired = isExpired,
                isEnabled = isEnabled,
            )
            // BUSINESS entries never show an expiry label, even when a date is supplied.
            if (type != PaymentMethodType.BUSINESS) {
                ExpirationDateText(
                    expirationDate = displayExpirationDate,
                    isExpired,
                    isEnabled = isEnabled,
                )
            }
            if (gatewayRegion != null) {
                GatewayRegionIcon(
                    gatewayRegion = gatewayRegion,
                    isExpired = isExpired,
                    isEnabled = isEnabled,
                )
            }
            // May emit nothing at all; see the precedence rules in EndIcon.
            EndIcon(
                isEditMode = isInEditMode,
                isAction = isAction,
                isSelected = isSelected,
                isEnabled = isEnabled,
            )
        }
    }
}

@Composable
private fun CardTitle(
    modifier: Modifier,
    type: PaymentMethodType,
    cardHolder: String?,
    cardNumbers: String?,
    isExpired: Boolean,
    isEnabled: Boolean,
) {
    // Expired and disabled titles share the same subdued color.
    val textColor = when {
        isExpired || !isEnabled -> CobaltTheme.colors.textSubdued
        else -> CobaltTheme.colors.textBase
    }

    val paymentMethodTitle = getPaymentMethodTitle(
        type = type,
        cardHolder = cardHolder,
        cardNumbers = cardNumbers,
    )

    Text(
        modifier = modifier,
        text = paymentMethodTitle,
        color = textColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = CobaltTheme.typography.labelMedium,
    )
}

@Composable
private fun EndIcon(
    isEditMode: Boolean,
    isAction: Boolean,
    isSelected: Boolean,
    isEnabled: Boolean,
) {
    // Edit mode outranks action, and action outranks selected. For example, with isEditMode and
    // isSelected both true, the bin is shown. If none of the flags is set, the function returns
    // early and adds neither an icon nor its start padding.
    val iconRes = when {
        isEditMode -> R.drawable.ic_cobalt_bin
        isAction -> R.drawable.ic_cobalt_chevron_right
        isSelected -> R.drawable.ic_cobalt_check
        else -> return
    }
    // The edit-mode bin stays error-colored even when the row is disabled.
    val iconColor = when {
        isEditMode -> CobaltTheme.colors.iconError
        isEnabled -> CobaltTheme.colors.iconAccent
        else -> CobaltTheme.colors.iconSubdued
    }
    Icon(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = Modifier.padding(start = Dimens.Spacing.SIZE_200),
        tint = iconColor,
    )
}

@Composable
private fun PaymentMethodIcon(
    type: PaymentMethodType,
    isExpired: Boolean,
    isEnabled: Boolean,
) {
    val paymentMethodTint = getPaymentMethodTint(
        type = type,
        isExpired = isExpired,
        isEnabled = isEnabled,
    )
    // Expired or disabled rows draw at half alpha. Non-brand types also get a subdued tint, so
    // their generic icon is both tinted and faded.
    Image(
        painter = painterResource(getPaymentMethodDrawable(type)),
        contentDescription = null,
        alpha = if (!isExpired && isEnabled) 1f else 0.5f,
        colorFilter = paymentMethodTint?.let { ColorFilter.tint(it) },
    )
}

@Composable
private fun GatewayRegionIcon(
    gatewayRegion: GatewayRegion,
    isExpired: Boolean,
    isEnabled: Boolean,
) {
    // A narrow start gap separates the badge from the preceding expiry text or title.
    val modifier = Modifier.padding(start = Dimens.Spacing.SIZE_50)
    Image(
        painter = painterResource(getGatewayRegionDrawable(gatewayRegion)),
        contentDescription = null,
        modifier = modifier,
        alpha = if (!isExpired && isEnabled) 1f else 0.5f,
    )
}

@Composable
private fun ExpirationDateText(
    expirationDate: String?,
    isExpired: Boolean,
    isEnabled: Boolean,
) {
    // A null date adds nothing to the row, including no padding.
    if (expirationDate == null) return

    // An expired date is prefixed with the localized expired label and a space, for example
    // "<label> 12/24".
    val text = if (isExpired) {
        "${stringResource(R.string.card_list_delete_expired_title)} $expirationDate"
    } else {
        expirationDate
    }

    // The expired state outranks disabled, so an expired card shows error-colored text even when
    // disabled.
    val textColor = when {
        isExpired -> CobaltTheme.colors.textError
        !isEnabled -> CobaltTheme.colors.textSubdued
        else -> CobaltTheme.colors.textBase
    }
    Text(
        modifier = Modifier.padding(start = Dimens.Spacing.SIZE_100),
        text = text,
        color = textColor,
        style = CobaltTheme.typography.bodyMedium,
    )
}

@Composable
private fun getPaymentMethodTitle(
    type: PaymentMethodType,
    cardHolder: String?,
    cardNumbers: String?,
): String {
    // PAYPAL uses a fixed localized label. BUSINESS requires a non-null cardHolder. Other types
    // join the masked number and the holder with a space, and null parts are dropped: number
    // "4321" with holder "Kim" gives "••21 Kim", number only gives "••21", and both null gives an
    // empty string.
    return when (type) {
        PaymentMethodType.PAYPAL -> stringResource(R.string.card_list_paypal)
        PaymentMethodType.BUSINESS -> cardHolder!!
        else -> listOfNotNull(cardNumbers.formatCardNumber(), cardHolder).joinToString(" ")
    }
}

// Masks the card number, keeping only its last two characters.
@Suppress("MagicNumber")
private fun String?.formatCardNumber(): String? {
    // takeLast returns the whole string when it is shorter than two characters, so "7" becomes
    // "••7" and "" becomes "••".
    return this?.let { "••".plus(this.takeLast(2)) }
}

@Composable
private fun getPaymentMethodTint(
    type: PaymentMethodType,
    isExpired: Boolean,
    isEnabled: Boolean,
): Color? {
    // The VISA, MASTERCARD and PAYPAL logos keep their own colors because a null tint means no
    // ColorFilter. Every other type is tinted accent when active and subdued otherwise.
    return when (type) {
        PaymentMethodType.VISA -> null
        PaymentMethodType.MASTERCARD -> null
        PaymentMethodType.PAYPAL -> null
        else -> if (!isExpired && isEnabled) {
            CobaltTheme.colors.iconAccent
        } else {
            CobaltTheme.colors.iconSubdued
        }
    }
}

/**
 * Any type without its own logo falls back to the generic credit-card icon.
 */
private fun getPaymentMethodDrawable(type: PaymentMethodType): Int {
    return when (type) {
        PaymentMethodType.VISA -> R.drawable.payment_method_visa
        PaymentMethodType.MASTERCARD -> R.drawable.payment_method_mastercard
        PaymentMethodType.PAYPAL -> R.drawable.payment_method_paypal
        else -> R.drawable.ic_cobalt_credit_card
    }
}

private fun getGatewayRegionDrawable(gatewayRegion: GatewayRegion): Int {
    // This when is an expression with no else branch, so it must cover every GatewayRegion. A new
    // region will not compile until a drawable is mapped here.
    return when (gatewayRegion) {
        GatewayRegion.EUROPE -> R.drawable.payment_method_gateway_europe
        GatewayRegion.AMERICA -> R.drawable.payment_method_gateway_america
    }
}
