package com.syvafen.android.presentation.account

import com.raltatia.cobalt.model.CalloutItem

/**
 * What the logged-in account tab shows ([com.syvafen.android.presentation.account.composable.LoggedInAccountScreen]).
 */
data class LoggedInAccountViewState(
    /** A callout above the menus (the profile verification the server advertises). */
    val isCalloutVisible: Boolean = false,
    val calloutItem: CalloutItem? = null,
    /** "Identity verified" under the profile entry. */
    val isProfileVerifiedTagVisible: Boolean = false,
    /** Owners have payment settings (payouts); the server may flag them with a badge. */
    val isPaymentSettingsVisible: Boolean = false,
    val isPaymentSettingsBadgeVisible: Boolean = false,
    val isPaymentMethodVisible: Boolean = true,
    /** Owners whose cars can be opened offline manage their car keys. */
    val isCarKeysVisible: Boolean = false,
    /** Owners switch between the driver and the owner navigation. */
    val isSwitchRoleVisible: Boolean = false,
    val isOwnerRole: Boolean = false,
    /** The "list your car" banner, for users who are not owners yet. */
    val isBannerVisible: Boolean = false,
    /** The rate-the-app reminder is due. */
    val isRateBadgeVisible: Boolean = false,
    val isReferralVisible: Boolean = true,
    val isLogOutDialogVisible: Boolean = false,
)
