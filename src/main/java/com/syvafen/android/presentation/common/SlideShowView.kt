/*
 * Shows car photos in a swipeable pager with a page indicator, or a placeholder image when there
 * are no photos. setPhotos installs a new CarPhotosAdapter for each non-empty list and shows the
 * indicator only when there are two or more photos. setOnCarPhotosClickListener forwards pager
 * taps to the listener, along with the index of the page showing at that moment.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.zalnorex.voiturelib.R
import com.syvafen.android.adapter.CarPhotosAdapter
import com.syvafen.android.data.model.car.CarPhotos
import com.syvafen.android.util.ScrimUtil
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.view.ClickableViewPager
import me.relex.circleindicator.CircleIndicator

class SlideShowView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    // region Properties

    private var onCarPhotosClickListener: OnCarPhotosClickListener? = null

    // endregion

    // region Views

    private val photosViewPager: ClickableViewPager by bind(R.id.photosViewPager)
    private val pageIndicator: CircleIndicator by bind(R.id.pageIndicator)
    private val placeholder: ImageView by bind(R.id.placeholder)

    // endregion

    // region Initializer

    init {
        inflate(context, R.layout.view_slide_show, this)
    }

    // endregion

    // region Binding

    fun setPhotos(photosList: List<CarPhotos>?) {
        // Null and empty lists both land here; the pager's adapter is left as it was, and only the
        // indicator and placeholder visibility change.
        if (photosList.isNullOrEmpty()) {
            pageIndicator.visibility = View.GONE
            placeholder.visibility = View.VISIBLE
        } else {
            placeholder.visibility = View.GONE
            // A new adapter is built on every call with a non-empty list.
            photosViewPager.adapter = CarPhotosAdapter(photosList, true)

            // For example, 3 photos attach the indicator to the pager and show it, while 1 photo
            // keeps it hidden.
            if (photosList.size > 1) {
                // Apply the scrim
                pageIndicator.background = ScrimUtil.makeCubicGradientScrimDrawable(
                        0x44000000,
                        1,
                        Gravity.BOTTOM
                )
                // Called after the adapter is assigned, so the indicator is linked to the pager
                // that already holds the new photos.
                pageIndicator.setViewPager(photosViewPager)
                pageIndicator.visibility = View.VISIBLE
            } else {
                pageIndicator.visibility = View.GONE
            }
        }
    }

    // endregion

    // region Actions

    fun setOnCarPhotosClickListener(listener: OnCarPhotosClickListener?) {
        onCarPhotosClickListener = listener
        if (listener != null) {
            photosViewPager.setOnViewPagerClickListener {
                // Here it is the pager, so the position passed on is the page visible at the
                // moment of the tap.
                listener.onCarPhotosClick(it.currentItem)
            }
        } else {
            // Clearing the pager callback stops taps from being forwarded at all.
            photosViewPager.setOnViewPagerClickListener(null)
        }
    }

    // endregion

    // region Inter-Class

    interface OnCarPhotosClickListener {
        /**
         * position is the pager's zero-based currentItem.
         */
        fun onCarPhotosClick(position: Int)
    }

    // endregion

}
