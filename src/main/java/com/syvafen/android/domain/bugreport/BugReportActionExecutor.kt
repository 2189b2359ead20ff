/*
 * Builds a bug-report zip and uploads it to Firebase Storage under a folder per user, blocking
 * until the upload ends. The local report is cleared whether the upload succeeds or fails, and
 * upload failures are rethrown as IOException.
 */
package com.syvafen.android.domain.bugreport

import android.content.Context
import android.net.Uri
import com.syvafen.android.data.model.action.UploadBugReportAction
import com.syvafen.android.domain.action.ActionExecutor
import com.syvafen.android.domain.action.ExecutableAction
import com.raltatia.timber.Timber
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FirebaseStorage
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class BugReportActionExecutor : ActionExecutor {

    @Throws(IOException::class)
    override fun execute(context: Context, action: ExecutableAction): Boolean {
        // The cast throws ClassCastException if any other action type is routed here.
        action as UploadBugReportAction

        Timber.i("Action requires to upload bug report")

        // The timestamp in the file name is formatted in Europe/Paris time to the second, so one
        // device uploading twice in the same second targets the same name.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone("Europe/Paris")
        }
        val zipFile = BugReportHelper.buildReport(context)
        val uri = Uri.fromFile(zipFile)

        val storage = FirebaseStorage.getInstance()

        val fileRef = storage.reference
                .child("bug-reports/${action.userId}/")
                .child("${action.deviceId}-${dateFormat.format(Date())}.zip")

        try {
            // Tasks.await blocks the thread and must not run on the main thread; a failed upload
            // task arrives wrapped in ExecutionException.
            Tasks.await(fileRef.putFile(uri))
        } catch (e: ExecutionException) {
            throw IOException(e)
        } finally {
            // Runs after success and after failure, so the built report never lingers.
            BugReportHelper.clearReport(context)
        }

        return true
    }
}
