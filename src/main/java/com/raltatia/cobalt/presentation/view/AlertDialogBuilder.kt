package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.raltatia.cobalt.model.Alert
import com.raltatia.router.Router
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Builds Material dialogs from an Alert. A button's callback replaces the default of opening its
 * URL with the Router.
 */
object AlertDialogBuilder {
    interface ActionCallBack {
        fun onClick(url: String?)
    }
    /**
     * Returns an alert dialog with a positive and negative action
     * */
    @JvmStatic
    fun getAlertDialog(
        alert: Alert,
        context: Context,
        positiveCallBack: ActionCallBack? = null,
        negativeCallBack: ActionCallBack? = null
    ): AlertDialog {
        // Either action may be null. The dialog then falls back to the default OK label or has no
        // listener for that button.
        val alertPositiveAction = alert.positiveAction
        val alertNegativeAction = alert.negativeAction

        val alertPositiveUrl = alertPositiveAction?.url
        val alertNegativeUrl = alertNegativeAction?.url

        // Click listener for the positive button: use the positive ActionCallBack if
        // present, otherwise open [alertPositiveAction.url] with the Router.
        val positiveButtonClickListener = when {
            // With no callback, the URL opens through the Router. With neither a callback nor a
            // URL, the listener is null.
            positiveCallBack == null && alertPositiveUrl != null -> {
                // Open the URL with the Router
                DialogInterface.OnClickListener { _, _ ->
                    Router.open(context, alertPositiveUrl)
                }
            }
            // A callback takes precedence even when the URL is null, and it receives that null.
            positiveCallBack != null -> {
                // If we have a callback, supercede the default action with the custom one.
                DialogInterface.OnClickListener { _, _ ->
                    positiveCallBack.onClick(alertPositiveUrl)
                }
            }
            else -> null
        }

        // Click listener for the negative button: use the negative ActionCallBack if
        // present, otherwise open [alertNegativeAction.url] with the Router.
        val negativeButtonClickListener = when {
            negativeCallBack == null && alertNegativeUrl != null -> {
                // Open the URL with the Router
                DialogInterface.OnClickListener { _, _ ->
                    Router.open(context, alertNegativeUrl)
                }
            }
            negativeCallBack != null -> {
                // If we have a callback, supercede the default action with the custom one.
                DialogInterface.OnClickListener { _, _ ->
                    negativeCallBack.onClick(alertNegativeUrl)
                }
            }
            else -> null
        }

        // A null listener still dismisses the dialog on click. The positive label defaults to the
        // platform OK string. A null negative title leaves the dialog with no negative button.
        return MaterialAlertDialogBuilder(context)
            .setTitle(alert.title)
            .setMessage(alert.message)
            .setPositiveButton(
                /* text = */ alertPositiveAction?.title ?: context.getString(android.R.string.ok),
                /* listener = */ positiveButtonClickListener
            )
            .setNegativeButton(
                alertNegativeAction?.title, negativeButtonClickListener
            )
            .create()
    }
}
