/*
 * Supplies one pager page per InspectionStepConfig, each inflated from view_photo_viewer with a
 * non-zoomable PhotoView and a progress view, and loads the step's file into it through Picasso.
 * Live page views are tracked by position in views, so invalidate can reload them in place and
 * destroyItem and release can cancel their pending requests. Tapping a page whose file exists
 * opens it in PhotoViewActivity.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.PhotoViewActivity
import com.syvafen.android.utils.PhotoUtils
import com.raltatia.timber.Timber
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import java.io.File

class ExteriorInspectionStepPagerAdapter(
    private val context: Context,
    private val steps: List<InspectionStepConfig>
) : PagerAdapter() {

    private val picasso: Picasso = Picasso.get()

    /**
     * Created lazily from the first container's context.
     */
    private var layoutInflater: LayoutInflater? = null

    /**
     * One slot per step, sized once; a slot is non-null only between instantiateItem and
     * destroyItem for that page.
     */
    private val views = arrayOfNulls<ViewGroup>(steps.size)

    override fun getCount(): Int {
        return steps.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        Timber.d("instantiateItem $position", position)

        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(container.context)
        }

        val step = steps[position]
        val file = step.file

        val view =
            layoutInflater!!.inflate(R.layout.view_photo_viewer, container, false) as ViewGroup

        // Recorded so invalidate(position) and release can reach this page's views later.
        this.views[position] = view

        val imageView = view.findViewById<PhotoView>(com.stripe.android.R.id.image)
        imageView.isZoomable = false

        imageView.setOnClickListener {
            // The file is checked on each tap rather than at inflation, so a photo taken after the
            // page was built can be opened.
            if (file.exists()) {
                val intent = PhotoViewActivity.create(context, file)
                context.startActivity(intent)
            }
        }

        val progressView = view.findViewById<View>(android.R.id.progress)
        load(file, imageView, progressView)

        container.addView(view, 0)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, anyObject: Any) {
        // The !! relies on instantiateItem having filled this slot for every page the ViewPager
        // destroys.
        val view = this.views[position]!!

        val imageView = view.findViewById<ImageView>(com.stripe.android.R.id.image)

        if (imageView != null) {
            // Cancels a load that is still running so it cannot write into a view that is being
            // removed.
            picasso.cancelRequest(imageView)
        }

        this.views[position] = null

        container.removeView(anyObject as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    fun getFile(position: Int): File? {
        return steps.getOrNull(position)?.file
    }

    fun release() {
        // Cancel pending loads and clear the displayed images
        for (view in this.views.filterNotNull()) {
            val imageView = view.findViewById<PhotoView>(com.stripe.android.R.id.image)

            if (imageView != null) {
                picasso.cancelRequest(imageView)
                // Clearing the drawable drops the displayed bitmap; the views stay in the array.
                imageView.setImageDrawable(null)
            }
        }
    }

    fun invalidate(position: Int) {
        val file = getFile(position) ?: return
        // Picasso's cached copy is dropped before reloading, so the new image is read from disk
        // instead of the old bitmap.
        picasso.invalidate(file)

        // A page without a live view needs no reload now; it loads afresh when it is next
        // instantiated.
        val view = this.views[position] ?: return

        val imageView =
            view.findViewById<PhotoView>(com.stripe.android.R.id.image)

        val progressView = view.findViewById<View>(android.R.id.progress)

        load(file, imageView, progressView)
    }

    fun invalidate() {
        for (position in 0 until count) {
            invalidate(position)
        }
    }

    private fun load(file: File, view: ImageView, loader: View) {
        Timber.d("loading $file into $view")
        loader.visibility = View.VISIBLE
        // The image stays hidden and the loader shown until PhotoUtils finishes; both a missing
        // file and a failed load end with the warning drawable.
        view.visibility = View.INVISIBLE

        if (file.exists()) {
            val creator = picasso.load(file).fit().centerInside()
            PhotoUtils.loadPicture(creator, view, loader, R.drawable.ic_cobalt_warning_circle_filled)
        } else {
            PhotoUtils.onError(view, loader, R.drawable.ic_cobalt_warning_circle_filled)
        }
    }
}
