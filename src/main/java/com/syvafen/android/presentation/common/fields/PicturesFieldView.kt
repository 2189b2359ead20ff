/*
 * A form field view that collects one photo per entry of the field's picturesIds, lets the user
 * pick an image or take one with the camera into a cache file, and uploads each through
 * PictureUploadRequestService. Slot i of photoPresentables, picturesIds and candidatePictureFiles
 * all describe the same picture, so every step finds its slot by position. takePicture records the
 * pending slot and launches a chooser through the fragment; the host must forward onActivityResult
 * and onRequestPermissionsResult so that onNewPicture and addNewPhoto can fill the slot. A
 * broadcast receiver, registered only while attached, updates slot states, and value becomes a map
 * of identifier to remote URL once enough uploads have succeeded. SavedState carries the slots and
 * the pending capture across recreation.
 */
package com.syvafen.android.presentation.common.fields

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import androidx.core.content.PermissionChecker
import androidx.core.view.ViewCompat
import android.text.format.Formatter
import android.view.View
import android.widget.LinearLayout
import com.syvafen.android.R
import com.syvafen.android.data.model.PhotoPresentable
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.helper.SharedProviderHelper
import com.syvafen.android.manager.FileUploadManager
import com.syvafen.android.presentation.common.PhotosUploadView
import com.syvafen.android.presentation.open.agreement.checkout.ThumbnailPhotoPresentableAdapter
import com.syvafen.android.service.PictureUploadRequestService
import com.syvafen.android.view.CheckedTextView
import com.raltatia.cobalt.presentation.view.ClickableViewHolder
import com.squareup.picasso.Picasso
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.apache.commons.io.IOUtils
import timber.log.Timber

/**
 * The view is built from a Fragment instead of the usual view constructors, so it can't be
 * inflated from XML. requestCode serves as the permission request code, the activity result code
 * and the upload group id.
 */
@SuppressLint("ViewConstructor")
class PicturesFieldView(private val fragment: Fragment,
                        override var field: Field?,
                        private val requestCode: Int) : LinearLayout(fragment.requireContext()), FieldView<Map<String, String>> {

    /**
     * Every assignment calls the listener, including assignments to null, so addNewPhoto and
     * invalidateValue both notify it.
     */
    override var value: Map<String, String>? = null
        set(value) {
            field = value
            onValueChangeListener?.invoke(this)
        }
    override var onValueChangeListener: ((FieldView<*>) -> Unit )? = null

    private val sharedProviderHelper = SharedProviderHelper(context)
    private val fileUploadManager = FileUploadManager()
    /**
     * Reads an UploadRequest from either of two extra keys and drops any request whose groupId
     * differs from this view's requestCode, so several instances can share the same broadcasts.
     */
    private val fileUploadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("onReceive $intent")
            val extras = intent.extras ?: return
            val uploadIntent = when {
                extras.containsKey("com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE") -> intent.getParcelableExtra<UploadRequest>("com.syvafen.android.service.FileUploadService.EXTRA_UPLOAD_FILE")
                extras.containsKey("PictureUploadRequestService.UPLOAD_FILE") -> intent.getParcelableExtra<UploadRequest>("PictureUploadRequestService.UPLOAD_FILE")
                else -> null
            }?.takeIf { request -> request.groupId == requestCode.toLong() }
            uploadIntent?.let { uploadRequest ->
                onUploadRequestChanged(uploadRequest)
            }
        }
    }

    /**
     * Read once at construction; a null field or a null picturesIds makes construction throw. Its
     * size fixes the number of slots.
     */
    private val picturesIds = field?.picturesIds ?: throw IllegalStateException("No picturesIds found.")

    /**
     * Index and file of the slot being captured. They must survive the permission dialog and the
     * activity round trip, so SavedState saves them.
     */
    private var candidatePictureIndex: Int? = null
    private var candidatePictureFile: File? = null
    /**
     * One cache file per identifier, named identifier-timestamp.jpg, in picturesIds order, so a
     * file's index is its slot index.
     */
    private val candidatePictureFiles: MutableList<File> = mutableListOf()

    /**
     * Each slot holds an AddPhotoItem placeholder until addNewPhoto replaces it with an
     * UploadRequest.
     */
    private val photoPresentables: MutableList<PhotoPresentable> = mutableListOf()

    private lateinit var checkedTextView: CheckedTextView
    private lateinit var photosUploadView: PhotosUploadView

    init {
        // The placeholders are added before setPhotos so the adapter shows one add tile per
        // identifier.
        repeat(picturesIds.size) {
            photoPresentables.add(ThumbnailPhotoPresentableAdapter.AddPhotoItem())
        }

        picturesIds.forEach { identifier ->
            candidatePictureFiles.add(File(context.cacheDir, identifier + "-" + System.currentTimeMillis() + ".jpg"))
        }

        LinearLayout.inflate(context, R.layout.view_profile_verification_picture_field, this)

        checkedTextView = ViewCompat.requireViewById(this, R.id.view_profile_verification_field_title)
        checkedTextView.setTitle(field?.label)
        checkedTextView.setSubtitle(field?.hint)
        checkedTextView.setOnClickListener {
            // Opens the first empty slot. If every slot already holds an upload, indexOfFirst
            // returns -1 and the click does nothing.
            val index = photoPresentables.indexOfFirst { photoPresentable -> photoPresentable is ThumbnailPhotoPresentableAdapter.AddPhotoItem }
            if (index > -1) takePicture(index)
        }

        photosUploadView = ViewCompat.requireViewById(this, R.id.view_profile_verification_field_photos)
        photosUploadView.setErrorVisible(false)
        photosUploadView.setPhotos(photoPresentables)
        photosUploadView.setOnPhotoAddClickListener(object : ThumbnailPhotoPresentableAdapter.OnPhotoAddClickListener {
            override fun onAddClick(index: Int) { takePicture(index) }
        })
        photosUploadView.setOnPreviewClickListener(object : ClickableViewHolder.OnClickListener {
            override fun onClick(view: View, index: Int) { takePicture(index) }
            override fun onLongClick(v: View, position: Int): Boolean { return false }
        })
        photosUploadView.callback = object : PhotosUploadView.Callback {
            override fun onErrorButtonClick() {
                // Failed uploads are collected first, then each is resubmitted from its local
                // file. addNewPhoto finds the slot by matching that file against
                // candidatePictureFiles.
                val copy = photoPresentables.filterIsInstance<UploadRequest>().filter { it.state == UploadRequest.State.FAILED }.toList()
                copy.forEach { addNewPhoto(File(it.localPath)) }
            }
        }
    }

    /**
     * Replaces the slots, candidate files and pending capture with the saved ones. The photo strip
     * is shown only if some slot holds an UploadRequest, and invalidateValue recomputes the value,
     * which notifies the listener.
     */
    override fun onRestoreInstanceState(state: Parcelable) = when (state) {
        is SavedState -> {
            super.onRestoreInstanceState(state.superState)
            with(photoPresentables) {
                clear()
                addAll(state.photoPresentable)
            }

            val photos = photoPresentables.filterIsInstance<UploadRequest>()
            photosUploadView.setPhotos(photoPresentables)
            photosUploadView.visibility = if (photos.isEmpty()) View.GONE else View.VISIBLE

            with(candidatePictureFiles) {
                clear()
                addAll(state.pictureFiles)
            }
            candidatePictureFile = state.candidatePictureFile
            candidatePictureIndex = state.candidatePictureIndex

            invalidateValue()
        }
        else -> super.onRestoreInstanceState(state)
    }

    /**
     * The current slots, files and pending capture are captured through SavedState.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        return SavedState(superState, this)
    }

    override fun getResponse() = value as Any

    override fun onViewAdded() { /* no-op */ }

    /**
     * Registration here is paired with the unregister in onDetachedFromWindow, so broadcasts reach
     * the view only while it is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        context.registerReceiver(fileUploadReceiver, IntentFilter().also {
            it.addAction("com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_SUCCEED")
            it.addAction("com.syvafen.android.service.FileUploadService.ACTION_UPLOAD_FAILED")
            it.addAction("PictureUploadRequestService.ACTION_REQUEST_FAILED")
        })

        // Requests the manager still tracks for this group replace their slots, which shows
        // progress made while the view was detached. Requests that match no slot are skipped.
        fileUploadManager.get(UploadRequest.Category.PROFILE_VERIFICATION, requestCode.toLong()).forEach { pendingUploadRequest ->
            val index = photoPresentables.indexOf(pendingUploadRequest)
            if (index > -1) {
                photoPresentables[index] = pendingUploadRequest
                photosUploadView.setPhotos(photoPresentables)
                photosUploadView.visibility = View.VISIBLE
            } else return@forEach
        }
    }

    override fun onDetachedFromWindow() {
        context.unregisterReceiver(fileUploadReceiver)
        super.onDetachedFromWindow()
    }

    override fun onActivityResult(resultRequestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for this view's request code with RESULT_OK are handled; a cancelled pick
        // leaves the slot as it was.
        if (resultRequestCode == requestCode && resultCode == Activity.RESULT_OK) {
            onNewPicture(data)
        }
    }

    override fun onRequestPermissionsResult(resultRequestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (resultRequestCode == requestCode) {
            // Retries the pending slot without asking for permission again. If the permission is
            // still missing, getCameraIntent returns null and the chooser offers the picker alone.
            candidatePictureIndex?.let { index -> takePicture(index, startCameraIfPermissionGranted = false) }
        }
    }

    /**
     * Example: with picturesIds [a, b] and both slots SUCCEED, value becomes {a→url0, b→url1}.
     * While one slot is still uploading, value is null. Each identifier is taken from the upload's
     * position in photoPresentables.
     */
    private fun invalidateValue() {
        val uploads = photoPresentables.filterIsInstance<UploadRequest>().filter { it.state == UploadRequest.State.SUCCEED }
        value = if (uploads.size == picturesIds.size) {
            uploads.map { upload -> picturesIds[photoPresentables.indexOf(upload)] to upload.remoteUrl }.toMap()
        } else null
    }

    /**
     * Acts only when the request matches an existing slot. It replaces the slot so the adapter
     * shows the new state, then dispatches on that state; other states just refresh.
     */
    private fun onUploadRequestChanged(uploadRequest: UploadRequest) {
        val index = photoPresentables.indexOf(uploadRequest)
        if (index > -1) {
            photoPresentables[index] = uploadRequest
            photosUploadView.setPhotos(photoPresentables)

            when (uploadRequest.state) {
                UploadRequest.State.FAILED -> onUploadFailed(uploadRequest)
                UploadRequest.State.SUCCEED -> onUploadSucceed(uploadRequest)
                UploadRequest.State.UPLOADING -> onUploadOngoing(uploadRequest)
                else -> Unit
            }
        }
    }

    /**
     * The request is removed from the manager so onAttachedToWindow won't restore it. The failed
     * entry stays in its slot so the error button can retry it.
     */
    private fun onUploadFailed(uploadRequest: UploadRequest) {
        Timber.d("onUploadFailed $uploadRequest")
        photosUploadView.onPhotoUploadError()
        fileUploadManager.remove(uploadRequest)
    }

    private fun onUploadSucceed(uploadRequest: UploadRequest) {
        Timber.d("onUploadSucceed $uploadRequest")
        invalidateValue()
    }

    private fun onUploadOngoing(uploadRequest: UploadRequest) {
        Timber.d("onUploadOngoing $uploadRequest")
        photosUploadView.onPhotoIdle()
    }

    private fun onError(throwable: Throwable) {
        Timber.e(throwable, throwable.message!!)
        photosUploadView.onPhotoUploadError()
    }

    /**
     * The shared-file grants set up for the camera are released first, and a failure there is only
     * logged. A result carrying a data Uri is a picked image and is copied into the candidate
     * file; without one, the camera's output file is used as it is.
     */
    private fun onNewPicture(intent: Intent?) {
        candidatePictureFile?.let { pictureFile ->
            try {
                sharedProviderHelper.closeSharedFile(pictureFile, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } catch (e: Exception) {
                Timber.e(e, "Can't close shared file: ${e.message}")
            }

            intent?.data?.let {
                try {
                    copyPickedFile(context, it, pictureFile)
                } catch (e: Exception) {
                    Timber.e(e, "Can't copy file : ${e.message}")
                    // A failed copy abandons the picture, and the slot keeps its previous content.
                    return
                }
            }

            addNewPhoto(pictureFile)
        } ?: onError(IllegalStateException("No candidatePictureFile defined."))
    }

    /**
     * Overwrites the file with the Uri's content. A null stream from the resolver becomes an
     * IOException, and both streams are closed quietly whether or not the copy succeeds.
     */
    @Throws
    private fun copyPickedFile(context: Context, uri: Uri, file: File) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            Timber.d("copyPickedFile $uri ￫ $file")
            try {
                inputStream = context.contentResolver.openInputStream(uri)
                if (inputStream == null) {
                    Timber.d("No file found for $uri")
                    throw IOException("No file found for $uri")
                }

                outputStream = FileOutputStream(file)
                IOUtils.copy(inputStream, outputStream)
                Timber.d("File copied : ${Formatter.formatFileSize(context, file.length())}")
            } catch (e: FileNotFoundException) {
                Timber.d("No file found for $uri")
                throw e
            }
        } finally {
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(outputStream)
        }
    }

    private fun addNewPhoto(file: File) {
        // Retakes reuse the same file path, so Picasso's cached bitmap for that path is dropped to
        // show the new image.
        Picasso.get().invalidate(file)

        /* Reset value */
        value = null

        /* Display uploads */
        photosUploadView.visibility = View.VISIBLE

        val localPath = file.absolutePath
        val uploadRequest = UploadRequest()
                .setCategory(UploadRequest.Category.PROFILE_VERIFICATION)
                .setGroupId(requestCode.toLong())
                .setLocalPath(localPath)

        // The slot is the file's position in candidatePictureFiles, which matches its picturesIds
        // index.
        photoPresentables[candidatePictureFiles.indexOf(file)] = uploadRequest
        photosUploadView.setPhotos(photoPresentables)
        photosUploadView.onPhotoIdle()
        val intent = PictureUploadRequestService.createForProfileVerification(context, uploadRequest)
        context.startService(intent)
    }

    private fun takePicture(index: Int, startCameraIfPermissionGranted: Boolean = true) {
        // The slot is recorded before anything else, so the permission result and the activity
        // result both know which slot to fill.
        candidatePictureFile = candidatePictureFiles[index]
        candidatePictureIndex = index

        // On the first attempt, a denied camera permission is requested and the method returns.
        // onRequestPermissionsResult then calls again with the flag false, so the dialog is not
        // shown twice.
        if (startCameraIfPermissionGranted && isCameraPermission(PermissionChecker.PERMISSION_DENIED)) {
            /* We abort action here, permission have been requested. */
            val permissions = arrayOf(Manifest.permission.CAMERA)
            fragment.requestPermissions(permissions, requestCode)
            return
        }

        // Creates an empty file if none exists yet, before the camera is offered it as its output.
        candidatePictureFile!!.apply { takeIf { !it.exists() }?.createNewFile() }
        with(candidatePictureFile!!.getCameraIntent()) {

            // The gallery intent limits the choice to local, openable images. The camera intent,
            // if any, is added as an extra initial choice in the chooser.
            val candidateIntent = Intent(Intent.ACTION_GET_CONTENT).also {
                it.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                it.addCategory(Intent.CATEGORY_OPENABLE)
                it.type = "image/*"
            }

            val chooserIntent = Intent
                    .createChooser(candidateIntent, context.getString(R.string.choose_photo))
                    .also { chooser -> this?.let { cameraIntent -> chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(cameraIntent)) } }

            fragment.startActivityForResult(chooserIntent, requestCode)
        }
    }

    /**
     * Returns null when the camera permission isn't granted or the shared file can't be created,
     * and the chooser then offers only the picker.
     */
    private fun File.getCameraIntent(): Intent? =
            takeIf { isCameraPermission(PermissionChecker.PERMISSION_GRANTED) }
                    ?.let {
                        try {
                            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also {
                                it.putExtra(MediaStore.EXTRA_OUTPUT, sharedProviderHelper.createSharedFile(this, it, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
                            }
                        } catch (e: IOException) {
                            Timber.e(e, e.message!!)
                            null
                        }
                    }

    private fun isCameraPermission(permissionType: Int) =
            PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == permissionType

    /**
     * Everything is kept in one Bundle, and a flag byte written before it tells the reading
     * constructor whether a bundle follows.
     */
    class SavedState : View.BaseSavedState {

        private var bundle: Bundle? = Bundle()

        constructor(parcel: Parcel) : super(parcel) {
            if (parcel.readByte()?.toInt() == 1)
                bundle = parcel.readBundle(this.javaClass.classLoader)
        }

        constructor(source: Parcelable, picturesFieldView: PicturesFieldView) : super(source) {
            val photoPresentables = picturesFieldView.photoPresentables
            val files = picturesFieldView.candidatePictureFiles
            val candidatePictureFile = picturesFieldView.candidatePictureFile
            // -1 stands for no pending slot, and the candidatePictureIndex getter turns it back
            // into null.
            val candidatePictureIndex = picturesFieldView.candidatePictureIndex ?: -1
            bundle = (bundle ?: Bundle()).also {
                it.putParcelableArrayList(PHOTO_PRESENTABLES, ArrayList(photoPresentables))
                it.putStringArrayList(PICTURES_FILES, ArrayList(files.map { it.absolutePath }))
                it.putString(CANDIDATE_PICTURE_FILE, candidatePictureFile?.absolutePath)
                it.putInt(CANDIDATE_PICTURE_INDEX, candidatePictureIndex)
            }
        }

        /**
         * Each getter falls back to an empty list or null when the bundle or its key is missing.
         */
        val photoPresentable
            get() = bundle?.getParcelableArrayList<PhotoPresentable>(PHOTO_PRESENTABLES)
                    ?: ArrayList()

        val pictureFiles
            get() = bundle?.getStringArrayList(PICTURES_FILES)
                    ?.map { File(it) }
                    ?: ArrayList()

        val candidatePictureFile
            get() = bundle?.getString(CANDIDATE_PICTURE_FILE)
                    ?.let { File(it) }

        val candidatePictureIndex
            get() = bundle?.getInt(CANDIDATE_PICTURE_INDEX)
                    ?.takeIf { it > -1 }
        /**
         * Writes the flag byte and then the bundle, in the order the parcel constructor reads
         * them.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            super.writeToParcel(dest, flags)
            dest?.writeByte(if (bundle == null) 0 else 1)
            dest?.writeBundle(bundle)
        }

        companion object {

            private const val PHOTO_PRESENTABLES = "PicturesFieldView.PHOTO_PRESENTABLES"
            private const val PICTURES_FILES = "PicturesFieldView.PICTURES_FILES"
            private const val CANDIDATE_PICTURE_FILE = "PicturesFieldView.CANDIDATE_PICTURE_FILE"
            private const val CANDIDATE_PICTURE_INDEX = "PicturesFieldView.CANDIDATE_PICTURE_INDEX"

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }
}
