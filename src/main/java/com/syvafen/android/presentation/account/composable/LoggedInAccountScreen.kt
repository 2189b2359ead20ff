/*
 * Renders the signed-in user's account screen as stacked menu groups inside BaseAccountScreen,
 * driven entirely by flags in LoggedInAccountViewState. Optional sections slide in and out through
 * one shared vertical expand and shrink helper. Clicks go to the caller's lambdas and to
 * LogOutCallback. The log-out confirmation appears only while the view state's dialog flag is set,
 * so hiding it depends on that flag changing.
 */
package com.syvafen.android.presentation.account.composable

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.account.LogOutCallback
import com.syvafen.android.presentation.account.LoggedInAccountViewState
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.presentation.composable.Callout
import com.raltatia.cobalt.presentation.composable.Stack

@Composable
fun LoggedInAccountScreen(
    viewState: LoggedInAccountViewState,
    onRateTheAppClick: () -> Unit,
    onSwitchRoleClick: (isOwnerRole: Boolean) -> Unit,
    logOutCallback: LogOutCallback
) {
    BaseAccountScreen {

        // The callout shows only when the flag is true and calloutItem is non-null; a true flag
        // with a null item expands an empty container.
        VerticalAnimatedVisibility(viewState.isCalloutVisible) {
            viewState.calloutItem?.let {
                Callout(item = it)
            }
        }

        Stack {
            // profile
            ProfileMenu(viewState.isProfileVerifiedTagVisible)

            // payment
            PaymentsMenu()
            VerticalAnimatedVisibility(viewState.isPaymentSettingsVisible) {
                PaymentsSettingsMenu(viewState.isPaymentSettingsBadgeVisible)
            }

            VerticalAnimatedVisibility(viewState.isPaymentMethodVisible) {
                PaymentMethodMenu()
            }

            VerticalAnimatedVisibility(viewState.isCarKeysVisible) {
                CarKeysMenu()
            }
        }

        // Wrapping the role switch in its own Stack lets the whole group animate away, not just
        // the row.
        VerticalAnimatedVisibility(viewState.isSwitchRoleVisible) {
            Stack {
                UserSwitchMenu(
                    isOwnerRole = viewState.isOwnerRole,
                    onSwitchRoleClick = onSwitchRoleClick
                )
            }
        }

        VerticalAnimatedVisibility(viewState.isBannerVisible) {
            BannerMenu()
        }

        Stack {
            // helpCenter menu
            HelpCenterMenu()

            // action
            RateTheAppMenu(
                isRateTheAppBadgeVisible = viewState.isRateBadgeVisible,
                onRateTheAppClick = onRateTheAppClick
            )

            VerticalAnimatedVisibility(viewState.isReferralVisible) {
                ReferralMenu()
            }
        }

        Stack {
            // Tapping log out only requests it; the actual log-out runs from the alert's positive
            // button.
            LogOutMenu(onLogOutClick = logOutCallback::onRequestLogOut)
        }

        // A plain if, not the animated helper, so the alert appears and vanishes at once with the
        // flag.
        if (viewState.isLogOutDialogVisible) {
            Alert(
                title = stringResource(R.string.profile_really_want_to_log_out),
                positiveText = stringResource(R.string.session_log_out),
                negativeText = stringResource(R.string.shared_cancel),
                onDismiss = logOutCallback::onDialogDismiss,
                onPositiveClick = ActionType.ClickableAction.Passthrough { logOutCallback.onDialogPositiveClick() }
            )
        }
    }
}

@Composable
private fun VerticalAnimatedVisibility(visible: Boolean, content: @Composable AnimatedVisibilityScope.() -> Unit) {
    // Enter and exit both use a 300 ms tween, so showing and hiding take equal time.
    AnimatedVisibility(
        visible = visible,
        enter = expandVertically(animationSpec = tween(300)),
        exit = shrinkVertically(animationSpec = tween(300)),
        content = content,
    )
}
