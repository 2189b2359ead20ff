/*
 * Uploads one picture in the background through WorkManager. schedule turns an UploadRequest into
 * JSON, adds an optional picture type, and enqueues unique work keyed by the request's local path;
 * doWork later decodes that JSON. doWork has PictureUploadController fill the settings for that
 * type, then hands the request to FileUploadController. After the upload succeeds or throws, the
 * request's state is set, the request is removed from FileUploadManager, and a local broadcast
 * carrying the request goes out with a success or failure action.
 */
package com.syvafen.android.system.worker.common

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.domain.common.FileUploadController
import com.syvafen.android.manager.FileUploadManager
import com.syvafen.android.domain.common.PictureUploadController
import com.raltatia.timber.Timber
import com.google.gson.Gson

class PictureUploadWorker(
    private val context: Context,
    params: WorkerParameters
): CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Work enqueued without the JSON input cannot be rebuilt, so it fails at once, with no
        // broadcast and no removal from FileUploadManager.
        val uploadRequestJson = inputData.getString(UPLOAD_REQUEST) ?: return Result.failure()
        val uploadRequest = Gson().fromJson(uploadRequestJson, UploadRequest::class.java)
        // This is null when schedule was called without a picture type, and it is passed on as
        // null.
        val pictureType = inputData.getString(UPLOAD_TYPE)

        Timber.i("doWork $uploadRequest pictureType=$pictureType")

        return try {
            val fileUploadController = FileUploadController(context)

            val pictureUploadController = PictureUploadController(context)
            // This runs before the upload on the same request object; an exception here is caught
            // below and reported as a failed upload.
            pictureUploadController.fillPictureUploadSetting(uploadRequest, pictureType)

            // Envoyer l'image au serveur
            fileUploadController.upload(uploadRequest)
            onUploadSucceed(uploadRequest)

            Result.success()
        } catch (e: Exception) {
            // Any exception ends the work with failure rather than retry, so WorkManager does not
            // run it again.
            onUploadFailed(uploadRequest, e)
            Result.failure()
        }
    }

    private fun onUploadSucceed(uploadRequest: UploadRequest) {
        Timber.i("onUploadSucceed ${uploadRequest.remoteUrl}")
        uploadRequest.state = UploadRequest.State.SUCCEED
        onUploadComplete(uploadRequest, ACTION_UPLOAD_SUCCEED)
    }

    private fun onUploadFailed(uploadRequest: UploadRequest, t: Throwable) {
        Timber.w("onUploadFailed ${uploadRequest.remoteUrl} : $t}")
        uploadRequest.state = UploadRequest.State.FAILED
        onUploadComplete(uploadRequest, ACTION_UPLOAD_FAILED)
    }

    /**
     * Both outcomes end here: the request is removed from FileUploadManager before the broadcast
     * reports the result.
     */
    private fun onUploadComplete(uploadRequest: UploadRequest, action: String) {
        FileUploadManager().remove(uploadRequest)
        sendBroadcast(applicationContext, action, uploadRequest)
    }

    private fun sendBroadcast(context: Context, action: String, uploadRequest: UploadRequest) {
        Timber.d("sendBroadcast $action $uploadRequest")
        val intent = Intent(action)
            .setPackage("com.zalnorex.voiturelib")
            .putExtra(EXTRA_UPLOAD_FILE, uploadRequest)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        private const val UPLOAD_REQUEST = "PictureUploadWorker.UPLOAD_REQUEST"
        private const val UPLOAD_TYPE = "PictureUploadWorker.UPLOAD_TYPE"
        private const val ACTION_UPLOAD_SUCCEED = "PictureUploadWorker.ACTION_UPLOAD_SUCCEED"
        private const val ACTION_UPLOAD_FAILED = "PictureUploadWorker.ACTION_UPLOAD_FAILED"
        private const val EXTRA_UPLOAD_FILE = "PictureUploadWorker.EXTRA_UPLOAD_FILE"

        /**
         * Enqueuing again for the same local path replaces any pending or running upload of that
         * file (REPLACE policy), and the work waits until a network connection is available.
         */
        fun schedule(context: Context, uploadRequest: UploadRequest, pictureType: String? = null) {
            Timber.i("schedule $uploadRequest (type=$pictureType)")
            val data = Data.Builder().apply {
                put(UPLOAD_REQUEST, Gson().toJson(uploadRequest))
                // A null type is stored as null, and doWork reads it back as a null string.
                put(UPLOAD_TYPE, pictureType)
            }.build()

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(PictureUploadWorker::class.java)
                .addTag(uploadRequest.localPath)
                .setInputData(data)
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    uploadRequest.localPath,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
        }
    }
}
