package com.syvafen.android.presentation.car.view

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.helper.SharedProviderHelper
import com.syvafen.android.system.worker.common.PictureUploadWorker
import com.raltatia.timber.Timber
import java.io.File
import java.io.IOException

/**
 * A view that takes a photo (camera or gallery) into a file, shows it and uploads it through
 * PictureUploadWorker. Subclasses draw the states (uploading, succeeded, failed), say which file
 * name prefix and which broadcast action are theirs, and build the upload request. The host
 * (a fragment, as [Callback]) starts the picker and answers whether the camera may be used; it
 * hands back the picker's result ([onActivityResult]) and the permission answer
 * ([onRequestPermissionsResult]). Upload outcomes reach the view as local broadcasts while it is
 * attached.
 */
abstract class AbstractPhotoUploaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface Callback {
        fun startActivityForResult(intent: Intent)
        fun checkCameraPermission(): Boolean
    }

    private var uploaderCallback: Callback? = null
    private var currentPhotoFile: File? = null

    /** The host; without one the view takes no photo. */
    fun getCallback(): Callback? = uploaderCallback

    fun setCallback(callback: Callback?) {
        uploaderCallback = callback
    }

    /** The file the next (or last) photo is written to. */
    val photoFile: File?
        get() = currentPhotoFile

    protected abstract val fileNamePrefix: String
    protected abstract val broadcastReceiverAction: String

    protected abstract fun onSucceed()
    protected abstract fun onUploading()
    protected abstract fun onFailed()
    protected abstract fun buildUploadRequest(photoFile: File): UploadRequest
    protected abstract fun loadPhoto(uri: Uri)
    protected abstract fun onReceiveBroadcastReceiver(action: String, extras: Bundle)

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            onReceiveBroadcastReceiver(action, intent.extras ?: Bundle())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val filter = IntentFilter().apply {
            addAction(broadcastReceiverAction)
            addAction(ACTION_UPLOAD_SUCCEED)
            addAction(ACTION_UPLOAD_FAILED)
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
    }

    override fun onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        super.onDetachedFromWindow()
    }

    fun setPhotoFile(file: File?) {
        currentPhotoFile = file
    }

    /**
     * Makes a new empty file for the next photo, in the app's cache, named after the subclass's
     * prefix.
     */
    fun createFile(): File {
        val folder = File(context.cacheDir, PHOTO_FOLDER).apply { mkdirs() }
        return File(folder, "$fileNamePrefix${System.currentTimeMillis()}.jpg").also { currentPhotoFile = it }
    }

    /**
     * Opens a picker offering the camera (writing into [photoFile]) and the gallery, when the host
     * says the camera may be used; otherwise asks for the camera permission, and
     * [onRequestPermissionsResult] opens the picker once it is granted.
     */
    fun tryOpenImageIntent() {
        val callback = uploaderCallback ?: return
        if (!callback.checkCameraPermission()) {
            findActivity()?.let {
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
            return
        }
        val file = photoFile ?: createFile()
        val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        val chooser = Intent.createChooser(gallery, null)
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            val uri = SharedProviderHelper(context).createSharedFile(
                file, camera, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        } catch (e: IOException) {
            Timber.e(e, "Can't share %s with the camera", file)
        }
        callback.startActivityForResult(chooser)
    }

    fun onRequestPermissionsResult(requestCode: Int) {
        if (requestCode == REQUEST_CAMERA_PERMISSION && uploaderCallback?.checkCameraPermission() == true) {
            tryOpenImageIntent()
        }
    }

    /**
     * The picker's answer: a gallery photo is copied into [photoFile] (a camera photo is already
     * there), then shown and sent for upload.
     */
    fun onActivityResult(resultCode: Int, intent: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        val file = photoFile ?: return
        val picked = intent?.data
        if (picked != null) {
            try {
                context.contentResolver.openInputStream(picked)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            } catch (e: IOException) {
                Timber.e(e, "Can't read the picked photo %s", picked)
                onFailed()
                return
            }
        }
        if (!file.exists() || file.length() == 0L) return
        val uploadRequest = buildUploadRequest(file).setState(UploadRequest.State.UPLOADING)
        onUploadRequestChanged(uploadRequest)
        PictureUploadWorker.schedule(context, uploadRequest)
    }

    /**
     * Draws the state of an upload: its photo while it runs, then success or failure.
     */
    fun onUploadRequestChanged(uploadRequest: UploadRequest) {
        when (uploadRequest.state) {
            UploadRequest.State.FAILED -> onFailed()
            UploadRequest.State.SUCCEED -> onSucceed()
            else -> {
                uploadRequest.localPath?.let { loadPhoto(Uri.fromFile(File(it))) }
                onUploading()
            }
        }
    }

    private fun findActivity(): Activity? {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    companion object {
        const val REQUEST_CAMERA_PERMISSION = 7
        private const val PHOTO_FOLDER = "photos"
        private const val ACTION_UPLOAD_SUCCEED = "PictureUploadWorker.ACTION_UPLOAD_SUCCEED"
        private const val ACTION_UPLOAD_FAILED = "PictureUploadWorker.ACTION_UPLOAD_FAILED"
    }
}
