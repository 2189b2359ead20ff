package com.syvafen.android.presentation.car

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvafen.android.data.model.car.CarPhotoInfo
import com.syvafen.android.presentation.car.view.AbstractPhotoUploaderView
import com.syvafen.android.presentation.car.view.CarPhotoUploaderView
import com.syvafen.android.presentation.car.view.CarPhotosUploaderHeader

/**
 * The car photo editor's list: the header (how many main photos are in) at position 0, then one
 * photo tile per [CarPhotoInfo] (tile i at position i + 1). A picker result that arrives while its
 * tile is not laid out is kept and handed to the tile when it is bound again.
 */
class CarPhotosAdapter(
    private val photosInfoList: List<CarPhotoInfo>,
    private val carPhotoUploaderListener: CarPhotoUploaderView.OnCarPhotoUploaderListener,
    private val onCarPhotoClickListener: CarPhotoUploaderView.OnCarPhotoClickListener,
    val header: CarPhotosUploaderHeader,
    private val callback: AbstractPhotoUploaderView.Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class HeaderHolder(view: CarPhotosUploaderHeader) : RecyclerView.ViewHolder(view)
    private class PhotoHolder(val view: CarPhotoUploaderView) : RecyclerView.ViewHolder(view)

    private var pendingResult: Triple<Int, Intent?, Int>? = null

    override fun getItemCount(): Int = photosInfoList.size + 1

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_PHOTO

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER) {
            (header.parent as? ViewGroup)?.removeView(header)
            HeaderHolder(header)
        } else {
            PhotoHolder(CarPhotoUploaderView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            })
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is PhotoHolder) return
        holder.view.apply {
            setCallback(callback)
            carPhotoUploaderListener = this@CarPhotosAdapter.carPhotoUploaderListener
            bindItem(photosInfoList[position - 1], onCarPhotoClickListener, position)
        }
        pendingResult?.takeIf { it.third == position }?.let { (resultCode, intent, _) ->
            pendingResult = null
            holder.view.onActivityResult(resultCode, intent)
        }
    }

    /**
     * Keeps a picker result for the tile at [position] until it is bound.
     */
    fun setOnActivityResult(resultCode: Int, intent: Intent?, position: Int) {
        pendingResult = Triple(resultCode, intent, position)
        notifyItemChanged(position)
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_PHOTO = 1
    }
}
