/*
 * A single car-photo slot that shows either a stored photo or a hint, lets the user pick a new
 * image, and tracks that image's upload through local broadcasts. bindItem must run first: it sets
 * the lateinit carPhotoInfo and the position that every later callback reads. Upload-worker
 * broadcasts reach onReceiveBroadcastReceiver. A success triggers postNewCarPhoto, whose result is
 * re-broadcast as ACTION_PHOTO_POSTED, so all views receive it and the matching one binds the new
 * CarPhotos. A view acts on a broadcast only when the broadcast's localPath equals that of its own
 * carPhotoInfo.uploadRequest.
 */
package com.syvafen.android.presentation.car.view

import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.UploadRequest
import com.syvafen.android.data.model.car.CarPhotoInfo
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.data.repository.CarPhotosRepository
import com.syvafen.android.util.RoundedTransformation
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.BasicView
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber
import com.squareup.picasso.Picasso

import java.io.File

/**
 * Supplies the car-specific visuals and upload request for AbstractPhotoUploaderView, which calls
 * the overridden members below.
 */
class CarPhotoUploaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractPhotoUploaderView(context, attrs, defStyleAttr) {

    // region Properties
    private val photo: ImageView by bind(R.id.car_photo_uploader_photo)
    private val example: BasicView by bind(R.id.car_photo_uploader_example)
    private val hint: TextView by bind(R.id.car_photo_uploader_hint)
    /**
     * Built once in init and shared by onUploading and onFailed.
     */
    private val blackWhiteFilter: ColorMatrixColorFilter
    private var carPhotosRepository: CarPhotosRepository
    private val progressView: ProgressBar by bind(android.R.id.progress)
    private val errorView: ImageView by bind(R.id.car_photo_uploader_error)
    /**
     * Stays -1 from init until bindItem runs, and is passed back in every listener callback.
     */
    private var position: Int = 0
    // endregion
    // region Interfaces
    interface OnCarPhotoClickListener {
        fun onExampleButtonClick(carPhotoInfo: CarPhotoInfo)
        fun onPhotoClick(position: Int)
        fun onPhotoLongClick(carPhotoInfo: CarPhotoInfo, position: Int)
    }

    interface OnCarPhotoUploaderListener {
        /**
         * Called with the matching request after a failure or after a posted photo.
         */
        fun onUploadRequestUpdate(uploadRequest: UploadRequest?, position: Int)
        fun updateMainPicturesCount()
    }
    // endregion
    // region fields
    private lateinit var carPhotoInfo: CarPhotoInfo
    /**
     * When null, upload updates and count refreshes are dropped without notice.
     */
    var carPhotoUploaderListener: OnCarPhotoUploaderListener? = null
    // endregion
    // region Private methods

    private fun bindExampleText(hasPhoto: Boolean) {
        // With a photo present, the example label includes the slot's hint name; otherwise it uses
        // the generic text.
        if (hasPhoto) {
            example.text = context.getString(
                R.string.dashboard_car_photos_example_with_name,
                context.getString(carPhotoInfo.hintResId)
            )
        } else {
            example.text = context.getString(R.string.dashboard_car_photos_example)
        }
    }

    /**
     * The three Int arguments are View visibility constants for the progress bar, error icon and
     * hint.
     */
    private fun bindState(photoAlpha: Float, photoColorFilter: ColorMatrixColorFilter?, progressVisibility: Int, errorVisibility: Int, hintVisibility: Int) {
        photo.alpha = photoAlpha
        photo.colorFilter = photoColorFilter
        progressView.visibility = progressVisibility
        errorView.visibility = errorVisibility
        hint.visibility = hintVisibility
    }

    private fun bindCarPicture(uploadRequest: UploadRequest?, carPhotos: CarPhotos?) {
        // Kotlin == treats two null paths as equal, so a view with no upload request also matches
        // a broadcast that carries none.
        if (carPhotoInfo.uploadRequest?.localPath == uploadRequest?.localPath) {
            carPhotoInfo.carPhotos = carPhotos
            onSucceed()
            carPhotoUploaderListener?.updateMainPicturesCount()
        }
    }

    /**
     * Reads both extras with the typed getter on API 33+ and a cast elsewhere, and falls back to
     * the cast if the typed call throws. A missing extra or one of the wrong type becomes null
     * rather than failing.
     */
    private fun onActionPhotoPosted(extras: Bundle) {
        val carPhotos = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(EXTRA_CAR_PHOTOS, CarPhotos::class.java)
            } else {
                extras.getParcelable<Parcelable>(EXTRA_CAR_PHOTOS) as? CarPhotos
            }
        } catch (t: Throwable) {
            Timber.e(t, "Error while trying to use new getParcelable method")
            extras.getParcelable<Parcelable>(EXTRA_CAR_PHOTOS) as? CarPhotos
        }
        val uploadRequest = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable(EXTRA_UPLOAD_REQUEST, UploadRequest::class.java)
            } else {
                extras.getParcelable<Parcelable>(EXTRA_UPLOAD_REQUEST) as? UploadRequest
            }
        } catch (t: Throwable) {
            Timber.e(t, "Error while trying to use new getParcelable method")
            extras.getParcelable<Parcelable>(EXTRA_UPLOAD_REQUEST) as? UploadRequest
        }

        if (carPhotoInfo.uploadRequest?.localPath == uploadRequest?.localPath) {
            bindCarPicture(uploadRequest, carPhotos)
            carPhotoUploaderListener?.onUploadRequestUpdate(uploadRequest, position)
        }
    }

    /**
     * Stops at once if the extra is absent or of the wrong type, so a malformed broadcast changes
     * nothing.
     */
    private fun onActionUploadFailed(extras: Bundle) {
        val uploadRequest = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable("PictureUploadWorker.EXTRA_UPLOAD_FILE", UploadRequest::class.java)
            } else {
                extras.getParcelable<Parcelable>("PictureUploadWorker.EXTRA_UPLOAD_FILE") as? UploadRequest
            }
        } catch (t: Throwable) {
            Timber.e(t, "Error while trying to use new getParcelable method")
            extras.getParcelable<Parcelable>("PictureUploadWorker.EXTRA_UPLOAD_FILE") as? UploadRequest
        } ?: return
        if (carPhotoInfo.uploadRequest?.localPath == uploadRequest.localPath) {
            onUploadRequestChanged(uploadRequest)
            carPhotoUploaderListener?.onUploadRequestUpdate(uploadRequest, position)
        }
    }

    /**
     * Runs in every bound view for each upload success, so the category and path checks below keep
     * the car link to a single request.
     */
    private fun onActionUploadSucceed(extras: Bundle) {
        val uploadRequest = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extras.getParcelable("PictureUploadWorker.EXTRA_UPLOAD_FILE", UploadRequest::class.java)
            } else {
                extras.getParcelable<Parcelable>("PictureUploadWorker.EXTRA_UPLOAD_FILE") as? UploadRequest
            }
        } catch (t: Throwable) {
            Timber.e(t, "Error while trying to use new getParcelable method")
            extras.getParcelable<Parcelable>("PictureUploadWorker.EXTRA_UPLOAD_FILE") as? UploadRequest
        } ?: run {
            Timber.e("No UploadRequest found.")
            return
        }

        if (uploadRequest.category != UploadRequest.Category.CAR_PHOTO) {
            return
        }
        // Every view receives the same broadcast: only the one whose upload this is links it.
        if (carPhotoInfo.uploadRequest?.localPath != uploadRequest.localPath) {
            return
        }

        // groupId holds the car id that buildUploadRequest copied from carPhotoInfo.
        val carId = uploadRequest.groupId
        val pictureUrl = uploadRequest.remoteUrl
        val photoIndex = uploadRequest.photoIndex
        Timber.d("Linking photo %s with car %d", pictureUrl, carId)
        // findViewTreeLifecycleOwner returns null for a detached view, and then the link call is
        // skipped entirely.
        findViewTreeLifecycleOwner()?.lifecycleScope?.execute(
            { carPhotosRepository.postNewCarPhoto(carId, pictureUrl, photoIndex) },
            { carPhotos ->
                Timber.d("postNewCarPhoto %s", carPhotos)
                // The result is broadcast instead of bound directly, so it arrives back through
                // onActionPhotoPosted, which re-checks localPath before binding.
                val intent = Intent(ACTION_PHOTO_POSTED)
                intent.putExtra(EXTRA_UPLOAD_REQUEST, uploadRequest)
                intent.putExtra(EXTRA_CAR_PHOTOS, carPhotos)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            },
            { error ->
                Timber.e(error, "Error while postNewCarPhoto - carId: $carId / remoteUrl: $pictureUrl / photoIndex: $photoIndex")
            }
        )
    }
    // endregion
    // region Constructor
    init {
        View.inflate(context, R.layout.view_car_photo_uploader, this)

        carPhotosRepository = CarPhotosRepository(context)
        // Marks the view as not yet bound to a list position.
        position = -1
        // Greyscale filter applied to the photo while uploading or after a failure
        val cm = ColorMatrix()
        // A saturation of 0 removes all colour, giving the greyscale filter.
        cm.setSaturation(0f)
        blackWhiteFilter = ColorMatrixColorFilter(cm)
    }
    // endregion
    // region AbstractPhotoUploaderView
    override val fileNamePrefix = "car_"
    override val broadcastReceiverAction = ACTION_PHOTO_POSTED
    /**
     * Full opacity with no filter, and progress, error and hint all hidden.
     */
    override fun onSucceed() {
        bindExampleText(true)
        bindState(1f, null, View.GONE, View.GONE, View.GONE)
    }

    override fun onUploading() {
        // Half-transparent greyscale photo with the progress bar showing.
        bindState(0.5f, blackWhiteFilter, View.VISIBLE, View.GONE, View.GONE)
    }

    override fun onFailed() {
        // The error icon appears over an empty image, because the picture is cleared.
        bindState(1f, blackWhiteFilter, View.GONE, View.VISIBLE, View.GONE)
        photo.setImageResource(0)
    }

    /**
     * Stores the request on carPhotoInfo so that later worker broadcasts can be matched to this
     * slot by localPath.
     */
    override fun buildUploadRequest(photoFile: File): UploadRequest {
        return UploadRequest()
            .setCategory(UploadRequest.Category.CAR_PHOTO)
            .setGroupId(carPhotoInfo.carId)
            .setLocalPath(photoFile.absolutePath)
            .setPhotoIndex(carPhotoInfo.photoIndex)
            .apply { carPhotoInfo.uploadRequest = this }
    }

    override fun loadPhoto(uri: Uri) {
        // A missing dimension lookup falls back to a radius of 0.
        val radiusScaleRatio = context?.resources?.getDimensionPixelSize(R.dimen.car_image_radius) ?: 0
        Picasso.get()
            .load(uri)
            .transform(RoundedTransformation(radiusScaleRatio, 0))
            .into(photo)
    }

    /**
     * Any other action is ignored.
     */
    override fun onReceiveBroadcastReceiver(action: String, extras: Bundle) {
        when (action) {
            "PictureUploadWorker.ACTION_UPLOAD_FAILED" -> onActionUploadFailed(extras)
            ACTION_PHOTO_POSTED -> onActionPhotoPosted(extras)
            "PictureUploadWorker.ACTION_UPLOAD_SUCCEED" -> onActionUploadSucceed(extras)
        }
    }
    // endregion
    fun bindItem(carPhotoInfo: CarPhotoInfo, onCarPhotoClickListener: OnCarPhotoClickListener, position: Int) {
        // Overwrites the state of a recycled view, so every later broadcast check compares against
        // this item.
        this.carPhotoInfo = carPhotoInfo
        this.position = position
        setPhotoFile(carPhotoInfo.photoFile)

        hint.text = context.getString(carPhotoInfo.hintResId)
        example.setOnClickListener { onCarPhotoClickListener.onExampleButtonClick(carPhotoInfo) }
        photo.setOnClickListener {
            // The file is created before the click is reported and before the image intent is
            // attempted.
            createFile()
            onCarPhotoClickListener.onPhotoClick(position)
            tryOpenImageIntent()
        }
        photo.setOnLongClickListener {
            // Long clicks do nothing without an uploaded photo, but the click is still consumed by
            // returning true.
            if (carPhotoInfo.carPhotos != null) {
                onCarPhotoClickListener.onPhotoLongClick(carPhotoInfo, position)
            }
            true
        }

        val carPhotos = carPhotoInfo.carPhotos
        // A stored photo shows at full state with no hint; an empty slot clears the image and
        // shows the hint.
        if (carPhotos != null) {
            bindExampleText(true)
            bindState(1f, null, View.GONE, View.GONE, View.GONE)
            loadPhoto(carPhotos.largeUri)
        } else {
            bindExampleText(false)
            photo.setImageResource(0)
            bindState(1f, null, View.GONE, View.GONE, View.VISIBLE)
        }

        // Runs after the static state is set, so a pending upload's state replaces it.
        carPhotoInfo.uploadRequest?.let { uploadRequest ->
            onUploadRequestChanged(uploadRequest)
        }
    }
    // region Companion object

    companion object {
        /**
         * Public so other components can send or filter the posted-photo broadcast; the extras
         * stay private to this view.
         */
        const val ACTION_PHOTO_POSTED = "CarPhotoUploaderView.ACTION_PHOTO_POSTED"
        private const val EXTRA_UPLOAD_REQUEST = "CarPhotoUploaderView.EXTRA_UPLOAD_REQUEST"
        private const val EXTRA_CAR_PHOTOS = "CarPhotoUploaderView.EXTRA_CAR_PHOTOS"
    }
    // endregion
}
