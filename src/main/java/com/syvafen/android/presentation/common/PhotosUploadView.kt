/*
 * Shows photo thumbnails together with an upload progress bar and an error row, all inflated from
 * view_photos_upload. The host fills the list with setPhotos or setPhotoFiles. As an upload
 * proceeds, the host switches what is visible by calling onPhotoUploading, onPhotoIdle or
 * onPhotoUploadError, while setProgressState drives the bar. Click listeners go straight to the
 * thumbnail adapter. The error button reports through callback and then hides the error row.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.FilePhotoPresentable
import com.syvafen.android.data.model.PhotoPresentable
import com.syvafen.android.presentation.open.agreement.checkout.ThumbnailPhotoPresentableAdapter
import com.syvafen.android.view.ClickableViewHolder
import com.raltatia.timber.Timber
import com.squareup.picasso.Picasso
import java.io.File

class PhotosUploadView(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    interface Callback {
        fun onErrorButtonClick()
    }

    /**
     * Notified when the error button is tapped; when null, a tap only hides the error row.
     */
    var callback: Callback? = null

    private val photosListView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.photos_upload_list) }
    private val progressView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.photos_upload_progress) }
    private val errorGroupView: Group by lazy { findViewById<Group>(R.id.photos_upload_error) }
    private val errorButtonView: Button by lazy { findViewById<Button>(R.id.photos_upload_errorButton) }

    /**
     * Passed to the adapter at construction; setPhotos refills it and then notifies the adapter.
     */
    private val photos = arrayListOf<PhotoPresentable>()
    private val photosAdapter: ThumbnailPhotoPresentableAdapter

    /**
     * Only setPhotos reads this, so a change takes effect at the next setPhotos call.
     */
    private var addPhotoButtonEnabled: Boolean = false

    init {
        View.inflate(context, R.layout.view_photos_upload, this)

        // In edit mode, as in layout previews, Picasso is not requested and null is passed
        // instead.
        photosAdapter = ThumbnailPhotoPresentableAdapter(
            context,
            if (isInEditMode) null else Picasso.get(),
            photos,
            null,
        )

        photosListView.adapter = photosAdapter

        // The error row hides right after the callback runs, whatever the callback does.
        errorButtonView.setOnClickListener {
            callback?.onErrorButtonClick()
            errorGroupView.visibility = View.GONE
        }
    }

    fun setAddPhotoButtonEnabled(addPhotoButtonEnabled: Boolean) {
        this.addPhotoButtonEnabled = addPhotoButtonEnabled
    }

    fun setOnPreviewClickListener(listener: ClickableViewHolder.OnClickListener?) {
        photosAdapter.setOnClickListener(listener)
    }

    /**
     * The same for the design system's listener (the form fields and agreement screens use it).
     */
    fun setOnPreviewClickListener(listener: com.raltatia.cobalt.presentation.view.ClickableViewHolder.OnClickListener) {
        // Wraps the design system listener in the app's ClickableViewHolder listener, forwarding
        // both click and long click with the same view and position.
        photosAdapter.setOnClickListener(object : ClickableViewHolder.OnClickListener {
            override fun onClick(view: View, position: Int) = listener.onClick(view, position)

            override fun onLongClick(view: View, position: Int): Boolean = listener.onLongClick(view, position)
        })
    }

    fun setOnPhotoAddClickListener(listener: ThumbnailPhotoPresentableAdapter.OnPhotoAddClickListener?) {
        photosAdapter.setOnPhotoAddClickListener(listener)
    }

    fun setPhotos(photoPresentables: List<PhotoPresentable>) {
        photos.clear()
        photos.addAll(photoPresentables)
        // The add tile goes after the photos, so it is last. With no photos and the button
        // enabled, the list holds one item and stays visible.
        if (addPhotoButtonEnabled) {
            photos.add(ThumbnailPhotoPresentableAdapter.AddPhotoItem())
        }
        photosAdapter.notifyDataSetChanged()

        photosListView.visibility = if (photos.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Java callers get a generated overload that uses allowInvalid = false.
     */
    @JvmOverloads
    fun setPhotoFiles(files: List<File>?, allowInvalid: Boolean = false) {
        setPhotos(getPhotoPresentables(files, allowInvalid))
    }

    fun scrollToLast() {
        if (photosAdapter.itemCount > 0) {
            // Posted so the scroll runs on a later turn of the UI thread's queue, after the
            // caller's data change has reached the list.
            photosListView.post {
                photosListView.smoothScrollToPosition(photosAdapter.itemCount - 1)
            }
        }
    }

    /** The upload's progress: how many of the photos are uploaded, or a spinner. */
    fun setProgressState(indeterminate: Boolean, progress: Int, max: Int) {
        progressView.isIndeterminate = indeterminate
        progressView.progress = progress
        progressView.max = max
    }

    /**
     * Shows the list and the bar and hides the error row. onPhotoIdle later hides only the bar,
     * with INVISIBLE, so the bar keeps its space.
     */
    fun onPhotoUploading() {
        photosListView.visibility = View.VISIBLE
        progressView.visibility = View.VISIBLE
        errorGroupView.visibility = View.GONE
    }

    fun onPhotoIdle() {
        Timber.d("onPhotoIdle")

        progressView.visibility = View.INVISIBLE
        errorGroupView.visibility = View.GONE
    }

    /**
     * Also hides the list, so after a failure only the error row shows until onPhotoUploading, or
     * setPhotos with items, makes the list visible again.
     */
    fun onPhotoUploadError() {
        Timber.w("onPhotoUploadError")

        photosListView.visibility = View.GONE
        progressView.visibility = View.GONE
        errorGroupView.visibility = View.VISIBLE
    }

    fun setErrorVisible(visible: Boolean) {
        errorGroupView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Null input gives an empty list, and null entries are dropped. Unless allowInvalid is set,
     * missing or zero-byte files are skipped: for files a (0 bytes) and b (10 bytes), only b is
     * kept.
     */
    private fun getPhotoPresentables(
        files: List<File>?, allowInvalid: Boolean,
    ): List<PhotoPresentable> =
        files?.filterNotNull()?.mapNotNull { file ->
            when {
                allowInvalid -> FilePhotoPresentable(file)
                file.exists() && file.length() > 0L -> FilePhotoPresentable(file)
                else -> null
            }
        }.orEmpty()
}
