/*
 * Shows a form field that collects up to three photos and reports the ones whose upload succeeded
 * as the field's value. The init block inflates the layout, fills every slot with an add-photo
 * placeholder, and wires the title, the slot grid and the retry button to takePicture or
 * addNewPhoto. While the view is attached, it listens for upload success and failure broadcasts.
 * It also puts any stored upload requests for its category and request code into their matching
 * slots. invalidateValue then builds the value from the slots holding succeeded uploads.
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
import com.syvafen.android.data.model.mess.PictureUploadBody
import com.syvafen.android.presentation.common.PhotosUploadView
import com.syvafen.android.presentation.open.agreement.checkout.ThumbnailPhotoPresentableAdapter
import com.syvafen.android.view.CheckedTextView
import com.raltatia.cobalt.presentation.view.ClickableViewHolder
import com.raltatia.timber.Timber
import java.io.File

@SuppressLint("ViewConstructor")
class VariablePicturesFieldView(fragment: Fragment, field: Field?, private val requestCode: Int) :
    BasePicturesFieldView(fragment, field, requestCode) {

    private var checkedTextView: CheckedTextView
    override var field: Field? = field

    init {
        // The layout must be inflated before the requireViewById lookups below, which throw if an
        // id is missing from this view.
        View.inflate(context, R.layout.view_profile_verification_form_pictures, this)
        addPadding()
        checkedTextView = ViewCompat.requireViewById(this, R.id.profileverification_field_title)
        photosUploadView = ViewCompat.requireViewById(this, R.id.profileverification_field_photos)

        checkedTextView.title = field?.label
        checkedTextView.subtitle = field?.hint
        // Tapping the title opens the picture flow for the first empty slot. When every slot is
        // filled, the index is -1 and the tap does nothing.
        checkedTextView.setOnClickListener {
            val index = photoPresentables.indexOfFirst { it is ThumbnailPhotoPresentableAdapter.AddPhotoItem }
            if (index > -1) {
                takePicture(index)
            }
        }
        // This creates the ids "0", "1" and "2". They must be set before initPicturesFiles, which
        // derives one cache file name from each id.
        picturesIds = MutableList(MAX_PICTURE_NUMBER) { it.toString() }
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
        // Retry resubmits every failed request by adding its local file again as a new photo.
        photosUploadView.callback = object : PhotosUploadView.Callback {
            override fun onErrorButtonClick() {
                photoPresentables.filterIsInstance(UploadRequest::class.java)
                    .filter { photoPresentable -> photoPresentable.state == UploadRequest.State.FAILED }
                    .forEach { uploadRequest -> addNewPhoto(File(uploadRequest.localPath)) }
            }
        }
    }

    /**
     * Once no placeholder remains, for example after the third of three photos, the title stops
     * taking clicks. Nothing here makes it clickable again.
     */
    override fun addNewPhoto(file: File) {
        super.addNewPhoto(file)
        val index = photoPresentables.indexOfFirst { it is ThumbnailPhotoPresentableAdapter.AddPhotoItem }
        if (index <= -1) {
            checkedTextView.isClickable = false
        }
    }

    fun initPicturesFiles() {
        // Every slot starts as a placeholder, so the slot list always begins with
        // MAX_PICTURE_NUMBER entries.
        photoPresentables = MutableList<PhotoPresentable>(MAX_PICTURE_NUMBER) {
            ThumbnailPhotoPresentableAdapter.AddPhotoItem()
        }
        // For id "1" this adds a cache file named like "1-<current millis>.jpg". Files are
        // appended to the list, not reset.
        picturesIds.forEach {
            candidatePictureFiles.add(
                File(
                    context.cacheDir,
                    "$it-${System.currentTimeMillis()}.jpg"
                )
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Timber.d("onAttachedToWindow")
        val intentFilter = IntentFilter()
        // This registration pairs with the unregister in onDetachedFromWindow, so broadcasts reach
        // the receiver only while the view is attached.
        intentFilter.addAction("PictureUploadWorker.ACTION_UPLOAD_SUCCEED")
        intentFilter.addAction("PictureUploadWorker.ACTION_UPLOAD_FAILED")
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(fileUploadReceiver, intentFilter)
        // Init existing corresponding photo requests, skipping those not found
        fileUploadManager.get(category, requestCode.toLong()).forEach { request ->
            val position = photoPresentables.indexOf(request).takeIf { it > -1 } ?: return@forEach
            photoPresentables[position] = request
            photosUploadView.setPhotos(photoPresentables)
            photosUploadView.visibility = View.VISIBLE
        }
    }

    override fun onDetachedFromWindow() {
        Timber.d("onDetachedFromWindow")
        // The receiver is unregistered before super, so it is removed on every detach.
        LocalBroadcastManager.getInstance(context)
            .unregisterReceiver(fileUploadReceiver)
        super.onDetachedFromWindow()
    }

    override fun invalidateValue() {
        val successRequests = photoPresentables.filterIsInstance(UploadRequest::class.java)
            .filter { request -> request.state == UploadRequest.State.SUCCEED }
        // With a minimum of 1, one succeeded and two failed uploads still give a value holding one
        // PictureUploadBody under the field name. With no succeeded uploads, value is null.
        value = if (successRequests.size >= minPictureNumber)
            mapOf(
                field!!.name to successRequests.map { PictureUploadBody(it.filename, it.remoteUrl) }) else null
    }

    protected fun addPadding() {
        setPadding(
            resources.getDimensionPixelSize(R.dimen.spacing_200),
            0, resources.getDimensionPixelSize(R.dimen.spacing_200),
            resources.getDimensionPixelSize(R.dimen.spacing_200)
        )
    }

    /**
     * Returns the map last built by invalidateValue, or null while too few uploads have succeeded.
     */
    override fun getResponse(): Any? {
        return value
    }

    override val minPictureNumber: Int
        get() = 1

    override val category: UploadRequest.Category
        get() = UploadRequest.Category.UNSPECIFIED

    companion object {
        private const val MAX_PICTURE_NUMBER = 3
    }
}
