package com.ixsafen.android.sdk.capture.utils

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.R

/**
 * The dialog is already shown when it is returned. A null title or message resource leaves that
 * text unset.
 */
internal fun Context.showErrorDialog(
    @StringRes titleRes: Int? = null,
    @StringRes messageRes: Int? = null,
    @StringRes positiveButtonTextRes: Int = R.string.ixsafen_ok,
    @StringRes negativeButtonTextRes: Int? = null,
    cancelable: Boolean = false,
    negativeButtonAction: ((dialog: DialogInterface) -> Unit)? = null,
    positiveButtonAction: (dialog: DialogInterface) -> Unit = {}
): AlertDialog =
    AlertDialog.Builder(this, R.style.IxsafenAlertDialogTheme)
        .setTitle(titleRes?.let(::getString))
        .setCancelable(cancelable)
        .setMessage(messageRes?.let(::getString))
        .setPositiveButton(positiveButtonTextRes) { dialog, _ ->
            positiveButtonAction(dialog)
        }.apply {
            // The negative button is added only when both its text and its action are given.
            // Either one alone is ignored.
            if (negativeButtonAction != null && negativeButtonTextRes != null) {
                setNegativeButton(negativeButtonTextRes) { dialog, _ ->
                    negativeButtonAction(dialog)
                }
            }
        }.create()
        .also { it.show() }

/**
 * Throws if the fragment is not attached to a context.
 */
internal fun Fragment.showErrorDialog(
    @StringRes titleRes: Int? = null,
    @StringRes messageRes: Int? = null,
    @StringRes positiveButtonTextRes: Int = R.string.ixsafen_ok,
    @StringRes negativeButtonTextRes: Int? = null,
    cancelable: Boolean = false,
    negativeButtonAction: ((dialog: DialogInterface) -> Unit)? = null,
    positiveButtonAction: (dialog: DialogInterface) -> Unit = {},
): AlertDialog =
    requireContext().showErrorDialog(
        titleRes = titleRes,
        messageRes = messageRes,
        positiveButtonTextRes = positiveButtonTextRes,
        negativeButtonTextRes = negativeButtonTextRes,
        cancelable = cancelable,
        negativeButtonAction = negativeButtonAction,
        positiveButtonAction = positiveButtonAction
    )
/**
 * @param message The message to display in the dialog.
 * @param title The title of the dialog.
 *
 * Use this function to show a standard error dialog.
 * This dialog has a positive button (i.e. "OK" button) to dismiss it.
 *
 * To show a more customized dialog:
 * Do not use this function, [AlertDialog.Builder] directly instead.
 *
 * @see AlertDialog.Builder
 */
internal fun Context.showErrorDialog(
    message: String? = getString(R.string.ixsafen_generic_error_network_detail),
    title: String? = getString(R.string.ixsafen_generic_error_network_title)
) {
    // The OK button only dismisses. Cancelability is left at the builder's default, unlike the
    // resource-based overload, which defaults to not cancelable.
    AlertDialog.Builder(this, R.style.IxsafenAlertDialogTheme)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ixsafen_ok) { dialog, _ ->
            dialog.dismiss()
        }
        .create().show()
}

/**
 * @param message The message to display in the dialog.
 * @param title The title of the dialog.
 */
internal fun Fragment.showErrorDialog(
    message: String? = getString(R.string.ixsafen_generic_error_network_detail),
    title: String? = getString(R.string.ixsafen_generic_error_network_title)
) {
    // Arguments are passed by position, so message must stay ahead of title.
    requireContext().showErrorDialog(message, title)
}
