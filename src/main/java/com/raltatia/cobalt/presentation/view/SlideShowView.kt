/*
 * Component view that shows a SlideShowItem's photos in a swipeable pager with a circle indicator,
 * or a placeholder when there are none. setPhotos installs a fresh Adapter each time. The Adapter
 * inflates pages on demand, keeps them by position so destroyItem can cancel that page's Picasso
 * request, and loads each large thumbnail behind a progress view. Pager taps report the current
 * page index through setSlideShowActions.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.SlideshowActions
import com.raltatia.cobalt.model.SlideShowItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.util.ScrimUtil
import com.raltatia.timber.Timber
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import me.relex.circleindicator.CircleIndicator

class SlideShowView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), ComponentView<SlideShowItem> {
    private val photosViewPager by bind<ClickableViewPager>(R.id.car_photo)
    private val pageIndicator by bind<CircleIndicator>(R.id.car_photo_indicator)
    private val placeholder by bind<ImageView>(R.id.car_photo_placeholder)

    init {
        inflate(context, R.layout.view_slideshow, this)
    }

    override fun setItem(item: SlideShowItem) {
        setPhotos(item.photos)
    }

    fun setPhotos(photos: List<SlideShowItem.Photo>?) {
        // For null or empty photos, only the indicator and placeholder visibilities are changed.
        if (photos.isNullOrEmpty()) {
            pageIndicator.visibility = View.GONE
            placeholder.visibility = View.VISIBLE
        } else {
            placeholder.visibility = View.GONE
            photosViewPager.adapter = Adapter(context, photos)
            // The indicator, with its gradient backdrop, is shown only for two or more photos.
            if (photos.size > 1) {
                pageIndicator.background = ScrimUtil.makeCubicGradientScrimDrawable(0x44000000, 1, Gravity.BOTTOM)
                pageIndicator.setViewPager(photosViewPager)
                pageIndicator.visibility = VISIBLE
            } else {
                pageIndicator.visibility = View.GONE
            }
        }
    }

    fun setSlideShowActions(slideshowActions: SlideshowActions) {
        val clickListener = object : ClickableViewPager.OnClickListener {
            override fun onViewPagerClick(viewPager: ViewPager) {
                // Passes the index of the page shown when the tap happens.
                slideshowActions.onCarPhotosClick(viewPager.currentItem)
            }
        }
        photosViewPager.setOnViewPagerClickListener(clickListener)
    }

    class Adapter(context: Context, private val photos: List<SlideShowItem.Photo>) : PagerAdapter() {
        private val layoutInflater = LayoutInflater.from(context)
        /**
         * One slot per photo, null until that page is instantiated and again after it is
         * destroyed.
         */
        private val views = arrayOfNulls<ViewGroup>(photos.size)
        override fun getCount() = views.size
        /**
         * Each page object is its inflated view, so identity comparison matches them.
         */
        override fun isViewFromObject(view: View, item: Any) = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            Timber.v("instantiateItem %s", position)
            val photo = photos[position]
            val view = layoutInflater.inflate(R.layout.view_slideshow_item, container, false) as ViewGroup
            // Recorded so destroyItem can find the image view and cancel its pending load.
            views[position] = view
            val image = view.findViewById<ImageView>(R.id.image)!!
            val progress = view.findViewById<View>(android.R.id.progress)!!

            load(photo, image, progress)
            container.addView(view, 0)
            return view
        }

        private fun load(photo: SlideShowItem.Photo, image: ImageView, progress: View) {
            Timber.v("loading %s into %s", photo.toString(), image.hashCode())
            progress.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the image laid out with a size, which fit() waits
            // for before loading.
            image.visibility = View.INVISIBLE
            val intoCallback = getIntoCallback(image, progress, R.drawable.ic_cobalt_warning_circle_filled)
            Picasso.get()
                .load(photo.thumbLargeUrl)
                .fit()
                .centerCrop()
                .into(image, intoCallback)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Throws if asked to destroy a position that has no stored view.
            val viewGroup = views[position]!!
            val imageView = viewGroup.findViewById<ImageView>(R.id.image)
            imageView?.let {
                Picasso.get().cancelRequest(it)
            }
            views[position] = null
            container.removeView(`object` as View)
        }

        private fun getIntoCallback(target: ImageView, progressView: View, @DrawableRes errorResId: Int): Callback =
            object : Callback {
                override fun onSuccess() {
                    target.visibility = View.VISIBLE
                    target.scaleType = ImageView.ScaleType.FIT_CENTER
                    progressView.visibility = View.GONE
                }

                // The error icon is shown unscaled with CENTER, while a loaded photo switches to
                // FIT_CENTER.
                override fun onError(e: Exception) {
                    progressView.visibility = View.GONE
                    target.visibility = View.VISIBLE
                    target.setImageResource(errorResId)
                    target.scaleType = ImageView.ScaleType.CENTER
                }
            }
    }
}
