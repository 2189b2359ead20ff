package com.syvafen.android.presentation.account.composable

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.activity.OneTimeTokenActivity
import com.syvafen.android.activity.referral.ReferralActivity
import com.syvafen.android.activity.session.ProfileShowActivity
import com.syvafen.android.presentation.help.HelpSource
import com.syvafen.android.presentation.help.home.HelpHomeActivity
import com.syvafen.android.presentation.owner.carkeys.OwnerCarKeysActivity
import com.syvafen.android.presentation.owner.onboarding.OwnerLandingActivity
import com.syvafen.android.presentation.payment.PaymentMethodsActivity
import com.syvafen.android.util.AnalyticsUtils
import com.syvafen.android.utils.URLUtils
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Banner
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/*
 * The entries of the account tab. Each opens its screen from the local context; the ones that need
 * the tab's state (rate the app, role switch, log out) report to the caller.
 */

/** Own profile, with "identity verified" under it once the profile is verified. */
@Composable
internal fun ProfileMenu(isProfileVerifiedTagVisible: Boolean) {
    val context = LocalContext.current
    VerifiedBasic(
        title = stringResource(R.string.account_menu_profile),
        icon = IconConfiguration(iconResId = R.drawable.ic_cobalt_user),
        isVerified = isProfileVerifiedTagVisible,
        onClick = ActionType.ClickableAction.Override {
            context.startActivity(Intent(context, ProfileShowActivity::class.java))
        }
    )
}

/** Payments and payouts: the web dashboard, opened with a one-time token. */
@Composable
internal fun PaymentsMenu() {
    val context = LocalContext.current
    AccountMenu(
        title = stringResource(R.string.account_menu_payments),
        iconResId = R.drawable.ic_cobalt_earning,
        onClick = {
            AnalyticsUtils.sendView("/dashboard/payments")
            openWithTott(context, R.string.more_payments_url, R.string.title_activity_payments)
        }
    )
}

/** The owner's payment settings (payout account); the server may advertise them with a badge. */
@Composable
internal fun PaymentsSettingsMenu(isBadgeVisible: Boolean) {
    val context = LocalContext.current
    AccountMenu(
        title = stringResource(R.string.account_menu_payment_settings),
        iconResId = R.drawable.ic_cobalt_brief_case,
        isBadgeVisible = isBadgeVisible,
        onClick = {
            openWithTott(context, R.string.path_payment_settings, R.string.account_menu_payment_settings)
        }
    )
}

@Composable
internal fun PaymentMethodMenu() {
    val context = LocalContext.current
    AccountMenu(
        title = stringResource(R.string.account_menu_payment_methods),
        iconResId = R.drawable.ic_cobalt_credit_card,
        onClick = { context.startActivity(PaymentMethodsActivity.createFromMoreMenu(context)) }
    )
}

/** The keys of the owner's cars that can be opened offline. */
@Composable
internal fun CarKeysMenu() {
    val context = LocalContext.current
    AccountMenu(
        title = stringResource(R.string.account_menu_car_keys),
        iconResId = R.drawable.ic_cobalt_key_connect,
        onClick = { context.startActivity(Intent(context, OwnerCarKeysActivity::class.java)) }
    )
}

/**
 * Switches between the driver and the owner navigation; [onSwitchRoleClick] gets the role to
 * switch to (true: owner).
 */
@Composable
internal fun UserSwitchMenu(isOwnerRole: Boolean, onSwitchRoleClick: (isOwnerRole: Boolean) -> Unit) {
    AccountMenu(
        title = stringResource(
            if (isOwnerRole) R.string.account_menu_switch_to_driver else R.string.account_menu_switch_to_owner
        ),
        iconResId = if (isOwnerRole) R.drawable.ic_cobalt_ride else R.drawable.ic_cobalt_car,
        onClick = { onSwitchRoleClick(!isOwnerRole) }
    )
}

/** Invites users who are not owners to list their car. */
@Composable
internal fun BannerMenu() {
    val context = LocalContext.current
    Banner(
        title = stringResource(R.string.account_banner_title),
        subtitle = stringResource(R.string.account_banner_subtitle),
        illustrationResId = R.drawable.il_cobalt_character_with_car_as_toys,
        onClick = ActionType.ClickableAction.Override {
            context.startActivity(OwnerLandingActivity.create(context))
        }
    )
}

@Composable
internal fun HelpCenterMenu() {
    val context = LocalContext.current
    AccountMenu(
        title = stringResource(R.string.account_menu_help_center),
        iconResId = R.drawable.ic_cobalt_question_circle,
        onClick = {
            AnalyticsUtils.sendView("/help")
            context.startActivity(HelpHomeActivity.create(context, HelpSource.DEFAULT))
        }
    )
}

/** The badge shows while the rate-the-app reminder is due. */
@Composable
internal fun RateTheAppMenu(isRateTheAppBadgeVisible: Boolean, onRateTheAppClick: () -> Unit) {
    AccountMenu(
        title = stringResource(R.string.account_menu_rate_the_app),
        iconResId = R.drawable.ic_cobalt_star,
        isBadgeVisible = isRateTheAppBadgeVisible,
        onClick = onRateTheAppClick
    )
}

@Composable
internal fun ReferralMenu() {
    val context = LocalContext.current
    AccountMenu(
        title = stringResource(R.string.account_menu_referral),
        iconResId = R.drawable.ic_cobalt_share_android,
        onClick = { context.startActivity(ReferralActivity.create(context)) }
    )
}

@Composable
internal fun LogOutMenu(onLogOutClick: () -> Unit) {
    AccountMenu(
        title = stringResource(R.string.session_log_out),
        iconResId = R.drawable.ic_cobalt_arrow_right_circle,
        onClick = onLogOutClick
    )
}

/** A card with an icon and a title, on its own (the logged-out tab). */
@Composable
internal fun AccountCard(icon: IconConfiguration, title: String) {
    Basic(title = title, icon = icon)
}

/** One entry: icon, title and, when asked, a badge at its end. */
@Composable
private fun AccountMenu(
    title: String,
    iconResId: Int,
    isBadgeVisible: Boolean = false,
    onClick: () -> Unit
) {
    Basic(
        title = title,
        icon = IconConfiguration(iconResId = iconResId),
        endTextContent = if (isBadgeVisible) {
            { AccountBadge() }
        } else {
            null
        },
        onClick = ActionType.ClickableAction.Override(onClick)
    )
}

@Composable
private fun AccountBadge() {
    Box(
        modifier = Modifier
            .size(Dimens.Spacing.SIZE_100)
            .background(CobaltTheme.colors.backgroundError, CircleShape)
    )
}

private fun openWithTott(context: Context, pathResId: Int, titleResId: Int) {
    val url = URLUtils.getGetaroundUrl(context, pathResId)
    context.startActivity(OneTimeTokenActivity.openUrlWithTott(context, url, 1, titleResId))
}
