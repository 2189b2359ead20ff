package com.syvafen.android.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.syvafen.android.exception.ServerException
import com.raltatia.cobalt.presentation.view.AlertDialogBuilder
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The dialog that tells the user about an error: the server's own alert when it sent one (its
 * buttons calling the callbacks, else opening their URLs), otherwise the error's message with an
 * OK button that calls the positive callback.
 */
object ErrorAlertUtils {

    @JvmStatic
    @JvmOverloads
    fun getErrorAlert(
        context: Context?,
        throwable: Throwable?,
        positiveCallBack: AlertDialogBuilder.ActionCallBack? = null,
        negativeCallBack: AlertDialogBuilder.ActionCallBack? = null
    ): AlertDialog {
        val dialogContext = requireNotNull(context) { "An error alert needs a context" }
        val alert = (throwable as? ServerException)?.alert
        if (alert != null) {
            return AlertDialogBuilder.getAlertDialog(alert, dialogContext, positiveCallBack, negativeCallBack)
        }
        return MaterialAlertDialogBuilder(dialogContext)
            .setMessage(ErrorMessageUtils.getErrorMessage(dialogContext, throwable))
            .setPositiveButton(android.R.string.ok) { _, _ -> positiveCallBack?.onClick(null) }
            .create()
    }
}
