/*
 * Shows a set of profile-verification photo slots, one per picture id of the field, and lets the
 * user fill each one through takePicture. The constructor binds the title and the upload view,
 * requires picturesIds, and builds the placeholder list and the candidate cache files. It then
 * wires the title click, slot clicks and the retry button. Attaching to a window registers a local
 * broadcast receiver for upload success and failure, and merges existing upload requests for this
 * category and request code into the displayed list. Detaching unregisters that receiver.
 */
package com.syvafen.android.presentation.common.fields

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.view.View

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.PhotoPresentable
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.common.form.Field
import com.syvafen.android.presentation.common.PhotosUploadView
import com.syvafen.android.presentation.open.agreement.checkout.ThumbnailPhotoPresentableAdapter
import com.syvafen.android.view.CheckedTextView
import com.raltatia.cobalt.presentation.view.ClickableViewHolder
import com.raltatia.timber.Timber

import java.io.File

@SuppressLint("ViewConstructor")
class ProfilePicturesFieldView(
    fragment: Fragment,
    override var field: Field?,
    private val requestCode: Int
) : BasePicturesFieldView(fragment, field, requestCode) {

    private val checkedTextView: CheckedTextView

    init {

        View.inflate(context, R.layout.view_profile_verification_form_pictures, this)

        checkedTextView = ViewCompat.requireViewById(this, R.id.profileverification_field_title)
        photosUploadView = ViewCompat.requireViewById(this, R.id.profileverification_field_photos)

        checkedTextView.setTitle(field?.label)

        checkedTextView.setSubtitle(field?.hint)
        // This opens the first empty slot; once every slot holds a photo, a click on the title
        // does nothing.
        checkedTextView.setOnClickListener {
            val addPhotoItemPosition =
                photoPresentables.indexOfFirst { it is ThumbnailPhotoPresentableAdapter.AddPhotoItem }
            if (addPhotoItemPosition > -1) {
                takePicture(addPhotoItemPosition)
            }
        }

        // This must be set before initPicturesFiles, which sizes the slot list and the file list
        // from these ids.
        picturesIds = field?.picturesIds ?: throw IllegalStateException("No picturesIds found.")

        initPicturesFiles()

        photosUploadView.setErrorVisible(false)
        photosUploadView.setPhotos(photoPresentables)
        photosUploadView.setOnPhotoAddClickListener { position -> takePicture(position) }
        photosUploadView.setOnPreviewClickListener(object : ClickableViewHolder.OnClickListener {
            override fun onClick(view: View, position: Int) {
                takePicture(position)
            }

            override fun onLongClick(view: View, position: Int): Boolean {
                return false
            }
        })

        photosUploadView.callback = object : PhotosUploadView.Callback {
            override fun onErrorButtonClick() {
                // Retry re-submits every failed request shown, using the file each one was taken
                // from.
                photoPresentables
                    .filterIsInstance<UploadRequest>()
                    .filter { it.state == UploadRequest.State.FAILED }
                    .forEach { addNewPhoto(File(it.localPath)) }
            }
        }
    }

    fun initPicturesFiles() {
        // For example, 3 ids give 3 AddPhotoItem placeholders, so every slot starts empty.
        photoPresentables = ArrayList<PhotoPresentable>(picturesIds.size).apply {
            (0 until picturesIds.size).forEach { add(ThumbnailPhotoPresentableAdapter.AddPhotoItem()) }
        }

        for (fileName in picturesIds) {
            // The id plus the current time in milliseconds keeps the names distinct between calls;
            // File only builds the path and creates nothing on disk.
            val mediaFile = File(context.cacheDir, "$fileName-${System.currentTimeMillis()}.jpg")
            // Files are appended, so each call adds one more entry per id to the list.
            candidatePictureFiles.add(mediaFile)
        }
    }

    /**
     * Each slot counts toward the minimum, so every id needs a picture.
     */
    override val minPictureNumber: Int
        get() = picturesIds.size

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("onAttachedToWindow")

        val intentFilter = IntentFilter()
        intentFilter.addAction("PictureUploadWorker.ACTION_UPLOAD_SUCCEED")
        intentFilter.addAction("PictureUploadWorker.ACTION_UPLOAD_FAILED")
        LocalBroadcastManager.getInstance(context).registerReceiver(fileUploadReceiver, intentFilter)

        // Skips a request that is not part of the displayed photos
        for (uploadRequest in fileUploadManager.get(UploadRequest.Category.PROFILE_VERIFICATION, requestCode.toLong())) {
            // indexOf matches by equals(), so a request replaces only an item that is already
            // equal to it in the list.
            val itemPosition = photoPresentables.indexOf(uploadRequest)
            if (itemPosition > -1) {
                photoPresentables[itemPosition] = uploadRequest
                photosUploadView.setPhotos(photoPresentables)
                photosUploadView.visibility = VISIBLE
            } else {
                continue
            }
        }
    }

    override fun onDetachedFromWindow() {
        Timber.d("onDetachedFromWindow")
        // This pairs with the registration in onAttachedToWindow, so the receiver is active only
        // while the view is attached.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fileUploadReceiver)
        super.onDetachedFromWindow()
    }

    override val category: UploadRequest.Category
        get() = UploadRequest.Category.PROFILE_VERIFICATION
}
