/*
 * Makes a component respond to taps by running an optional action callback, then either showing an
 * alert or opening a URL through Router. The click handler and the alert rendering share a
 * remembered showAlert flag: a tap sets it, and dismissing the Alert clears it. The modifier only
 * becomes clickable when there is something to do.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.compose.foundation.clickable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalContext

import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.domain.ActionType.ClickableAction
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.composable.Alert
import com.raltatia.cobalt.utils.ifThen
import com.raltatia.router.Router

internal fun Modifier.componentClickable(
    url: String? = null,
    alert: Alert? = null,
    onClick: ActionType? = null,
    onAlertPositiveClick: ActionType = ActionType.Default,
    onAlertNegativeClick: ActionType = ActionType.Default,
): Modifier = composed {
    val context = LocalContext.current
    // A ClickableAction that is not an Override, given with neither url nor alert, leaves the
    // modifier unclickable, so its callback is never invoked.
    val isClickable = onClick is ClickableAction.Override || url != null || alert != null
    var showAlert by remember { mutableStateOf(false) }
    // The alert!! below holds only because showAlert is set true only on the alert != null branch.
    if (showAlert) {
        Alert(
            alert = alert!!,
            onDismiss = { showAlert = false },
            onAlertPositiveClick,
            onAlertNegativeClick,
        )
    }
    ifThen(isClickable) {
        clickable {
            if (onClick is ClickableAction) {
                onClick.callback.invoke()
            }
            // An overriding action replaces the default alert / navigation behaviour
            if (onClick is ClickableAction.Override) return@clickable
            // The alert takes precedence: with both alert and url set, a tap shows the alert and
            // does not navigate.
            when {
                alert != null -> showAlert = true
                url != null -> Router.open(context, url)
            }
        }
    }
}
