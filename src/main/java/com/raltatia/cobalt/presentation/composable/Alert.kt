/*
 * Shows a Material alert dialog with an optional title, message and up to two text buttons, and a
 * second overload fills it from an Alert model. Each button calls onDismiss first, then runs the
 * action's callback only when it is a ClickableAction. In the model overload, a button runs the
 * caller's action and then opens the action's url through Router, unless the caller passed an
 * Override or the url is null or empty.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.raltatia.cobalt.domain.ActionType
import com.raltatia.cobalt.model.Alert
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.router.Router

@Composable
fun Alert(
    title: String? = null,
    text: String? = null,
    positiveText: String? = null,
    negativeText: String? = null,
    onDismiss: () -> Unit,
    onPositiveClick: ActionType = ActionType.Default,
    onNegativeClick: ActionType = ActionType.Default,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            if (positiveText != null) {
                // A button is drawn only when its label is non-null; with ActionType.Default a tap
                // just dismisses.
                TextButton(onClick = {
                    onDismiss()
                    if (onPositiveClick is ActionType.ClickableAction) {
                        onPositiveClick.callback.invoke()
                    }
                }) {
                    Text(
                        text = positiveText,
                        color = CobaltTheme.colors.buttonLabelSecondary,
                    )
                }
            }
        },
        dismissButton = {
            if (negativeText != null) {
                TextButton(onClick = {
                    onDismiss()
                    if (onNegativeClick is ActionType.ClickableAction) {
                        onNegativeClick.callback.invoke()
                    }
                }) {
                    Text(
                        text = negativeText,
                        color = CobaltTheme.colors.buttonLabelSecondary,
                    )
                }
            }
        },
        title = title?.let { { Text(text = it, style = CobaltTheme.typography.titleSmall) } },
        text = text?.let {
            {
                Text(
                    text = it,
                    color = CobaltTheme.colors.textSubdued,
                    style = CobaltTheme.typography.bodyMedium,
                )
            }
        },
    )
}

/**
 * Wraps each caller action in a Passthrough so the inner overload always invokes the routing
 * callback after dismissing.
 */
@Composable
fun Alert(
    alert: Alert,
    onDismiss: () -> Unit,
    onPositiveClick: ActionType = ActionType.Default,
    onNegativeClick: ActionType = ActionType.Default,
) {
    // Read here because a composition local can't be read inside the click lambda; the captured
    // context is later passed to Router.open.
    val context = LocalContext.current
    Alert(
        title = alert.title,
        text = alert.message,
        positiveText = alert.positiveAction?.title,
        negativeText = alert.negativeAction?.title,
        onDismiss = onDismiss,
        onPositiveClick = ActionType.ClickableAction.Passthrough(
            callback = {
                val url = alert.positiveAction?.url
                if (onPositiveClick is ActionType.ClickableAction) {
                    // Order matters: the caller's callback runs before routing. With url "x",
                    // Default and Passthrough open "x" while Override does not, though Override's
                    // callback still runs.
                    onPositiveClick.callback.invoke()
                }
                if (onPositiveClick is ActionType.ClickableAction.Override || url.isNullOrEmpty()) return@Passthrough
                Router.open(context, url)
            },
        ),
        onNegativeClick = ActionType.ClickableAction.Passthrough(
            callback = {
                val url = alert.negativeAction?.url
                if (onNegativeClick is ActionType.ClickableAction) {
                    // Mirrors the positive branch, using the negative action's url.
                    onNegativeClick.callback.invoke()
                }
                if (onNegativeClick is ActionType.ClickableAction.Override || url.isNullOrEmpty()) return@Passthrough
                Router.open(context, url)
            },
        ),
    )
}
