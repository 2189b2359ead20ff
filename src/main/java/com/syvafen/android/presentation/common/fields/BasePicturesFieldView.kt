/*
 * Lets a form field collect a set of photos: each slot is filled with the camera, uploaded in the
 * background and, once enough uploads succeed, turned into a map from picture id to remote URL. A
 * slot's index links candidatePictureFiles, photoPresentables and picturesIds, which subclasses
 * must fill in parallel before use. takePicture asks for the camera permission or starts the
 * camera. onActivityResult hands the captured file to addNewPhoto, which schedules a
 * PictureUploadWorker, and broadcasts caught by fileUploadReceiver write each upload's new state
 * back into its slot. SavedState carries the slots and the pending capture across recreation.
 */
package com.syvafen.android.presentation.common.fields

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment

import com.syvafen.android.data.model.PhotoPresentable
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.manager.FileUploadManager
import com.syvafen.android.presentation.camera.CameraActivity
import com.syvafen.android.presentation.common.PhotosUploadView
import com.syvafen.android.system.worker.common.PictureUploadWorker
import com.raltatia.timber.Timber
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Subclasses supply category, minPictureNumber and the three lateinit properties. requestCode is
 * the permission request code, the activity request code and the upload group id, and it is the
 * only key used to route those results, so each field on a fragment needs its own.
 */
abstract class BasePicturesFieldView(
    fragment: Fragment,
    field: Field?,
    private var requestCode: Int
) : LinearLayout(fragment.requireContext(), null, 0), FieldView<Map<String, Any>> {
    private val fragment: Fragment = fragment
    override var field: Field? = field
    override var value: Map<String, Any>? = null
        set(value) {
            // Inside this accessor, field is the backing field of value, not the Field property.
            // Each assignment, including null, notifies onValueChangeListener.
            field = value
            onValueChangeListener?.invoke(this)
        }
    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null
    abstract val category: UploadRequest.Category
    abstract val minPictureNumber: Int
    /**
     * Picture ids indexed like photoPresentables; invalidateValue uses them as the keys of value.
     */
    protected lateinit var picturesIds: List<String>
    /**
     * One entry per slot; addNewPhoto replaces a slot's entry with an UploadRequest once a photo
     * is taken for it.
     */
    protected lateinit var photoPresentables: MutableList<PhotoPresentable>
    protected lateinit var photosUploadView: PhotosUploadView
    /**
     * Accepts only broadcasts whose UploadRequest has this field's requestCode as groupId, the id
     * addNewPhoto sets, so each field tracks only its own uploads.
     */
    protected val fileUploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.v("onReceive $intent")
            if (intent.extras == null) {
                Timber.w("No extras found.")
                return
            }
            intent.getParcelableExtra<UploadRequest>("PictureUploadWorker.EXTRA_UPLOAD_FILE")?.let { uploadFile ->
                if (uploadFile.groupId != requestCode.toLong()) {
                    return
                }
                onUploadRequestChanged(uploadFile)
            }
        }
    }

    protected val fileUploadManager = FileUploadManager()
    /**
     * Local files the camera writes into, one per slot; takePicture indexes it, and addNewPhoto
     * finds the slot by looking the file up here.
     */
    protected val candidatePictureFiles: MutableList<File> = mutableListOf()

    /**
     * Kept across the permission prompt and the camera activity so the result can be matched to a
     * slot; both survive recreation through SavedState.
     */
    protected var candidatePictureFile: File? = null
    protected var candidatePictureIndex: Int? = null
    /**
     * Replaces the contents in place, keeping the same list object instead of reassigning the
     * property.
     */
    protected fun <T> MutableList<T>.replace(objects: Collection<T>) {
        clear()
        addAll(objects)
    }

    /**
     * index must be a valid slot in candidatePictureFiles. The candidate is stored before the
     * permission check so that onRequestPermissionsResult can call back in with checkPermission
     * false once access is granted.
     */
    protected fun takePicture(index: Int, checkPermission: Boolean = true) {
        val photoFile = candidatePictureFiles[index]
        candidatePictureFile = photoFile
        candidatePictureIndex = index

        if (checkPermission && isCameraPermissionDenied()) {
            fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
        } else {
            // Makes sure the target file exists before its path is passed to CameraActivity.
            if (!photoFile.exists()) {
                photoFile.createNewFile()
            }
            val intent = CameraActivity.createIntent(context, photoFile)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private fun isCameraPermissionDenied() =
        PermissionChecker.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_DENIED

    /**
     * Valid only with a non-empty value and no slot still uploading. For example, two succeeded
     * uploads plus one UPLOADING slot is invalid even when value is already set.
     */
    override fun isValid(): Boolean =
        value != null && value.orEmpty().isNotEmpty() && photoPresentables.filterIsInstance<UploadRequest>()
            .none { uploadRequest -> uploadRequest.state == UploadRequest.State.UPLOADING }

    override fun reset() {
        super.reset()
    }

    override fun onSaveInstanceState(): Parcelable? {
        Timber.d("onSaveInstanceState")
        val parcelable = super.onSaveInstanceState()
        return SavedState(parcelable, this)
    }

    /**
     * Restores the slots in place, so photoPresentables and photosUploadView must already be
     * initialized. photosUploadView is hidden when no slot holds an UploadRequest. value is not
     * saved; invalidateValue recomputes it from the restored states.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        Timber.d("onRestoreInstanceState")
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)

        photoPresentables.replace(state.photoPresentable)
        val uploadRequests = photoPresentables.filterIsInstance<UploadRequest>()

        photosUploadView.setPhotos(photoPresentables)
        photosUploadView.visibility =
            if (uploadRequests.isEmpty()) View.GONE else View.VISIBLE

        candidatePictureFiles.replace(state.pictureFiles)
        candidatePictureFile = state.candidatePictureFile
        candidatePictureIndex = state.candidatePictureIndex

        invalidateValue()
    }

    override fun getResponse(): Any? = value

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled captures and other fields' results are ignored, which leaves the slot
        // unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            onNewPicture()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked, matching the single CAMERA permission requested
        // in takePicture.
        if (requestCode == this.requestCode &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            // Resumes with the check turned off once the permission is granted.
            candidatePictureIndex?.let { takePicture(it, false) }
        }
    }

    /**
     * Rebuilds value from scratch. It stays null until at least minPictureNumber uploads are
     * SUCCEED, and then maps each succeeded slot's picture id to its remote URL. With
     * minPictureNumber 2 and slots 0 and 2 succeeded, value is {picturesIds[0] to url0,
     * picturesIds[2] to url2}; with only slot 0 succeeded it stays null.
     */
    open fun invalidateValue() {
        var value: Map<String, Any>? = null
        val succeedUploadRequests = photoPresentables
            .filterIsInstance<UploadRequest>()
            .filter { uploadRequest -> uploadRequest.state == UploadRequest.State.SUCCEED }

        if (succeedUploadRequests.size >= minPictureNumber) {
            value = succeedUploadRequests.associate { uploadRequest ->
                picturesIds[photoPresentables.indexOf(uploadRequest)] to uploadRequest.remoteUrl
            }
        }
        this.value = value
    }

    /**
     * Finds the slot by UploadRequest equality, so the broadcast copy must equal the stored
     * request. A request that is not found (index -1) is dropped without updating the view.
     */
    private fun onUploadRequestChanged(uploadFile: UploadRequest) {
        val position = photoPresentables.indexOf(uploadFile)
        if (position > -1) {
            photoPresentables[position] = uploadFile
            photosUploadView.setPhotos(photoPresentables)
            when (uploadFile.state) {
                UploadRequest.State.FAILED -> onUploadFailed(uploadFile)
                UploadRequest.State.SUCCEED -> onUploadSucceed(uploadFile)
                UploadRequest.State.UPLOADING -> onUploadOngoing(uploadFile)
                else -> Timber.w("Nothing to do.")
            }
        }
    }

    private fun onUploadFailed(uploadRequest: UploadRequest) {
        Timber.w("onUploadFailed $uploadRequest")
        photosUploadView.onPhotoUploadError()
        // The failed request is removed from fileUploadManager, while the slot keeps showing it in
        // the FAILED state.
        fileUploadManager.remove(uploadRequest)
    }

    private fun onUploadSucceed(uploadRequest: UploadRequest) {
        Timber.v("onUploadSucceed $uploadRequest")
        invalidateValue()
    }

    private fun onUploadOngoing(uploadRequest: UploadRequest) {
        Timber.v("onUploadOngoing $uploadRequest")
        photosUploadView.onPhotoIdle()
    }

    private fun onError(throwable: Throwable) {
        Timber.e(throwable)
        photosUploadView.onPhotoUploadError()
    }

    /**
     * A RESULT_OK with no candidate file is reported as an error instead of adding a photo.
     */
    private fun onNewPicture() {
        val file = candidatePictureFile
        if (file == null) {
            onError(IllegalStateException("No candidatePictureFile defined."))
        } else {
            addNewPhoto(file)
        }
    }

    /**
     * Picasso.invalidate drops any cached image for this path, since a slot reuses the same file
     * when a photo is retaken. value is cleared first, so the field stays invalid until the new
     * upload succeeds and invalidateValue runs again.
     */
    protected open fun addNewPhoto(file: File) {
        Picasso.get().invalidate(file)

        value = null
        photosUploadView.visibility = View.VISIBLE

        // The slot is the file's position in candidatePictureFiles. A file not in that list gives
        // -1, and the assignment then throws.
        UploadRequest()
            .setCategory(category)
            .setGroupId(requestCode.toLong())
            .setLocalPath(file.absolutePath)
            .also { uploadRequest ->
                photoPresentables[candidatePictureFiles.indexOf(file)] = uploadRequest!!
                photosUploadView.setPhotos(photoPresentables)
                photosUploadView.onPhotoIdle()

                // PROFILE_VERIFICATION uploads share one fixed tag. Every other category uses the
                // field's name, so field and its name must both be set.
                val applicationTag =
                    if (category == UploadRequest.Category.PROFILE_VERIFICATION) {
                        "vetting_attachments"
                    } else {
                        field!!.name!!
                    }

                PictureUploadWorker.schedule(
                    context,
                    uploadRequest,
                    applicationTag
                )
            }
    }

    override fun onViewAdded() {}

    /**
     * All state is kept in one Bundle, so the parcel holds a presence byte followed by that
     * bundle.
     */
    class SavedState : BaseSavedState {
        private var bundle: Bundle? = Bundle()

        constructor(savedInstance: Parcelable?, picturesFieldView: BasePicturesFieldView) :
            super(savedInstance) {
            picturesFieldView.candidatePictureFiles
                .map { it.absolutePath }
                .toMutableList()
                .let { filesPaths ->
                    bundle = bundle ?: Bundle()
                    bundle?.apply {
                        putParcelableArrayList(
                            "PicturesFieldView.PHOTO_PRESENTABLES",
                            ArrayList(picturesFieldView.photoPresentables)
                        )
                        putStringArrayList("PicturesFieldView.PICTURES_FILES", ArrayList(filesPaths))
                        putString(
                            "PicturesFieldView.CANDIDATE_PICTURE_FILE",
                            picturesFieldView.candidatePictureFile?.absolutePath
                        )
                        // -1 stands for no candidate index because a Bundle int cannot be null;
                        // candidatePictureIndex turns it back into null.
                        putInt(
                            "PicturesFieldView.CANDIDATE_PICTURE_INDEX",
                            picturesFieldView.candidatePictureIndex ?: -1
                        )
                    }
                }
        }

        constructor(parcel: Parcel) : super(parcel) {
            // Reads in the order writeToParcel writes: the presence byte first, then the bundle.
            val hasBundle = parcel.readByte().toInt() == 1
            if (hasBundle) {
                bundle = parcel.readBundle(SavedState::class.java.classLoader)
            }
        }

        val photoPresentable: List<PhotoPresentable>
            get() = bundle?.getParcelableArrayList("PicturesFieldView.PHOTO_PRESENTABLES") ?: ArrayList()

        /**
         * Rebuilt from the stored absolute paths; empty when no paths were saved.
         */
        val pictureFiles: List<File>
            get() {
                val files = mutableListOf<File>()
                val filesPath = bundle?.getStringArrayList("PicturesFieldView.PICTURES_FILES")
                filesPath?.forEach { path ->
                    files.add(File(path))
                }
                return files
            }

        val candidatePictureFile: File?
            get() {
                return bundle?.getString("PicturesFieldView.CANDIDATE_PICTURE_FILE")?.let { filePath ->
                    File(filePath)
                }
            }

        val candidatePictureIndex: Int?
            get() {
                val index = bundle?.getInt("PicturesFieldView.CANDIDATE_PICTURE_INDEX") ?: -1
                return if (index > -1) {
                    index
                } else null
            }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte((if (bundle != null) 1 else 0).toByte())
            out.writeBundle(bundle)
        }

        /**
         * Parcelable requires this creator, which rebuilds SavedState through the Parcel
         * constructor.
         */
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
