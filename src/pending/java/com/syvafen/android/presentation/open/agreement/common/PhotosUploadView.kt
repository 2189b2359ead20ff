/*
 * Shows photo thumbnails in a RecyclerView, together with an upload progress bar and an error
 * group whose button reports clicks through Callback. The photos list is handed to the adapter
 * once and afterwards changed only in place by setPhotos, which then notifies the adapter, so both
 * always share one list. onPhotoIdle, onPhotoUploading and onPhotoUploadError switch which of the
 * list, progress bar and error group are visible. setAddPhotoButtonEnabled takes effect only at
 * the next setPhotos call.
 */
package com.syvafen.android.presentation.open.agreement.common

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.syvafen.android.R
import com.syvafen.android.data.model.FilePhotoPresentable
import com.syvafen.android.data.model.PhotoPresentable
import com.syvafen.android.presentation.open.agreement.checkout.ThumbnailPhotoPresentableAdapter
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.view.ClickableViewHolder
import com.squareup.picasso.Picasso
import java.io.File

class PhotosUploadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val photosListView: RecyclerView by bind(R.id.rv_photos)
    private val progressView: ProgressBar by bind(R.id.pb_progress)
    private val errorGroupView: Group by bind(R.id.g_error)
    private val errorButtonView: Button by bind(R.id.b_error)
    /**
     * Passed to photosAdapter as its backing list, so it is cleared and refilled rather than
     * replaced.
     */
    private val photos: MutableList<PhotoPresentable> = ArrayList()
    private val photosAdapter: ThumbnailPhotoPresentableAdapter
    private var addPhotoButtonEnabled = false

    var callback: Callback? = null

    init {
        View.inflate(context, R.layout.view_photos_upload, this)
        // In the layout editor isInEditMode is true, so no Picasso instance is requested and
        // thumbnails are not loaded there.
        photosAdapter = ThumbnailPhotoPresentableAdapter(context, if (isInEditMode) null else Picasso.get(), photos, null)
        photosListView.adapter = photosAdapter
        // Notifies the callback first and then hides only the error group; the list and progress
        // bar keep their visibility until another state method runs.
        errorButtonView.setOnClickListener {
            callback?.onErrorButtonClick()
            errorGroupView.visibility = View.GONE
        }
    }

    fun setOnPreviewClickListener(listener: ClickableViewHolder.OnClickListener?) {
        photosAdapter.setOnClickListener(listener)
    }

    fun setOnPhotoAddClickListener(listener: ThumbnailPhotoPresentableAdapter.OnPhotoAddClickListener?) {
        photosAdapter.setOnPhotoAddClickListener(listener)
    }

    fun setPhotos(photoPresentables: List<PhotoPresentable>) {
        photos.clear()
        photos.addAll(photoPresentables)

        // The add item goes after the photos, so while it is enabled the list is never empty and
        // stays visible. For example, 2 photos give 3 items.
        if (addPhotoButtonEnabled) {
            photos += ThumbnailPhotoPresentableAdapter.AddPhotoItem()
        }

        photosAdapter.notifyDataSetChanged()
        photosListView.visibility = if (photos.isEmpty()) View.GONE else View.VISIBLE
    }

    fun setPhotoFiles(list: List<File>?) {
        setPhotos(photoPresentables(list))
    }

    fun scrollToLast() {
        // itemCount is checked now but read again inside the posted block, which runs after
        // pending layout. With 3 photos plus the add item, it scrolls to position 3, which is the
        // add item.
        if (photosAdapter.itemCount > 0) {
            photosListView.post {
                photosListView.smoothScrollToPosition(photosAdapter.itemCount - 1)
            }
        }
    }

    fun setProgressState(indeterminate: Boolean, progress: Int, max: Int) {
        progressView.isIndeterminate = indeterminate
        progressView.progress = progress
        progressView.max = max
    }

    fun onPhotoIdle() {
        // INVISIBLE keeps the progress bar's space in the layout, unlike the GONE used in
        // onPhotoUploadError.
        progressView.visibility = View.INVISIBLE
        errorGroupView.visibility = View.GONE
    }

    fun onPhotoUploading() {
        photosListView.visibility = View.VISIBLE
        progressView.visibility = View.VISIBLE
        errorGroupView.visibility = View.GONE
    }

    fun onPhotoUploadError() {
        photosListView.visibility = View.GONE
        progressView.visibility = View.GONE
        errorGroupView.visibility = View.VISIBLE
    }

    fun setAddPhotoButtonEnabled(enabled: Boolean) {
        // Only stores the flag; the add item appears or disappears at the next setPhotos call.
        addPhotoButtonEnabled = enabled
    }

    fun setErrorVisible(visible: Boolean) {
        errorGroupView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Keeps only files that exist and are not empty
    private fun photoPresentables(list: List<File>?): ArrayList<PhotoPresentable> {
        // A null list gives an empty result, which makes setPhotos hide the list unless the add
        // item is enabled.
        if (list == null) {
            return ArrayList()
        }
        // The input size is an upper bound on capacity, because filtered files are skipped. For
        // example, 3 files with one missing give 2 items.
        val photoPresentables = ArrayList<PhotoPresentable>(list.size)
        for (file in list) {
            if (file.exists() && file.length() > 0) {
                photoPresentables.add(FilePhotoPresentable(file))
            }
        }
        return photoPresentables
    }

    interface Callback {
        fun onErrorButtonClick()
    }
}
