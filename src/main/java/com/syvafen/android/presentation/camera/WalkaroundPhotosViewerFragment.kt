/*
 * Pages through walkaround photos, one per cardinal point, and keeps a car drawable turned toward
 * the direction of the page on screen. The arguments from create feed the adapter in onCreate and
 * the starting page in onViewCreated. The camera button either retakes the shown photo or collects
 * every missing photo for the camera screen. When that screen returns, onActivityResult uses the
 * request code to choose between refreshing the current page and refreshing all pages.
 */
package com.syvafen.android.presentation.camera

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.syvafen.android.R
import com.syvafen.android.data.model.camera.Cardinal
import com.syvafen.android.data.model.camera.WalkaroundStep
import com.syvafen.android.fragment.BaseFragment
import com.raltatia.cobalt.presentation.view.ext.bind
import java.io.File
import java.util.ArrayList

class WalkaroundPhotosViewerFragment : BaseFragment() {

    companion object {
        fun create(steps: ArrayList<WalkaroundStep>, position: Int): Fragment {
            val args = Bundle()
            args.putParcelableArrayList(WalkaroundPhotoViewerActivity.STEPS, steps)
            args.putInt(WalkaroundPhotoViewerActivity.POSITION, position)

            val fragment = WalkaroundPhotosViewerFragment()
            fragment.arguments = args

            return fragment
        }

        /**
         * Key under which onSaveInstanceState stores the pager's state and onViewCreated reads it
         * back.
         */
        private const val VIEW_PAGER_STATE = "WalkaroundPhotosViewerFragment.VIEW_PAGER_STATE"

        // Request codes for the camera screen.
        private const val REQUEST_RETAKE_PHOTO = 1
        private const val REQUEST_TAKE_MISSING_PHOTOS = 2
    }

    private val photoPositionView by bind<ImageView>(R.id.photo_position)
    private val viewPager by bind<ViewPager>(R.id.view_pager)
    private val retakePhotoButton by bind<View>(R.id.camera)
    private val confirmButton by bind<View>(android.R.id.button1)

    /**
     * Built once in onCreate from the argument steps, so a rebuilt view attaches the same
     * instance; it is released only in onDestroy.
     */
    private lateinit var adapter: WalkaroundStepPagerAdapter

    private var carPointOfViewDrawable: CarShowPointOfViewDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are only set by create, so a fragment built any other way stops here with an
        // exception.
        val args = arguments ?: throw IllegalStateException("No arguments.")
        carPointOfViewDrawable = CarShowPointOfViewDrawable(requireContext())
        adapter = WalkaroundStepPagerAdapter(
            context,
            args.getParcelableArrayList<WalkaroundStep>(WalkaroundPhotoViewerActivity.STEPS)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_walkaround_photos_viewer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val args = arguments ?: throw IllegalStateException("No arguments.")

        if (savedInstanceState != null) {
            savedInstanceState.getParcelable<Parcelable>(VIEW_PAGER_STATE)?.let {
                viewPager.onRestoreInstanceState(it)
            }
        }

        val position = args.getInt(WalkaroundPhotoViewerActivity.POSITION)

        viewPager.adapter = adapter
        viewPager.pageMargin = viewPager.getResources().getDimensionPixelOffset(R.dimen.spacing_small)
        // Keeps up to three pages on each side of the current one alive, so nearby photos are not
        // rebuilt on every swipe.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(onPageChangeListener)
        // Set after the listener is added, so moving to a starting page other than 0 reaches
        // onPageSelected and turns the drawable.
        viewPager.currentItem = position

        photoPositionView.setImageDrawable(carPointOfViewDrawable)
        retakePhotoButton.setOnClickListener { onCameraClick() }

        // Confirm finishes the host activity without returning a result.
        confirmButton.setOnClickListener { requireActivity().finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is not checked, so a cancelled camera run refreshes pages as well.
        when (requestCode) {
            REQUEST_RETAKE_PHOTO -> {
                // Only the shown photo was sent for retaking, so only that page is refreshed; for
                // example, a retake on page 2 invalidates page 2 alone.
                adapter.invalidate(viewPager.currentItem)
            }
            REQUEST_TAKE_MISSING_PHOTOS -> {
                adapter.invalidate()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(VIEW_PAGER_STATE, viewPager.onSaveInstanceState())
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        adapter.release()
        viewPager.removeOnPageChangeListener(onPageChangeListener)
        super.onDestroy()
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            // The page index is also the index into Cardinal.POINTS, so page 0 maps to the first
            // point.
            val cardinalPoint = Cardinal.POINTS[position]
            carPointOfViewDrawable?.setCardinalPoint(cardinalPoint)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    private fun onCameraClick() {
        val position = viewPager.currentItem
        // If the current page has no file, the button does nothing.
        val file = adapter.getFile(position) ?: return

        if (file.exists()) {
            // There is a saved file to replace.
            retakePhoto(file, position)
        } else {
            // The photo is missing, so take it along with the other missing ones.
            takeMissingPhotos(file, position)
        }
    }

    /**
     * Sends a one-step list holding the existing file and its cardinal point, so the camera
     * replaces only that photo.
     */
    private fun retakePhoto(file: File, position: Int) {
        val replacedSteps = ArrayList<WalkaroundStep>(1)
        val cardinalPoint = Cardinal.POINTS[position]
        replacedSteps.add(WalkaroundStep(file, cardinalPoint))

        val intent = WalkaroundCameraActivity.createIntent(activity, replacedSteps, false)
        startActivityForResult(intent, REQUEST_RETAKE_PHOTO)
    }

    /**
     * The tapped page's step goes first, followed by each other page whose file is missing, in
     * page order; with four pages, tapping page 2 while pages 0 and 2 lack files gives steps 2
     * then 0.
     */
    private fun takeMissingPhotos(file: File, position: Int) {
        val missingSteps = ArrayList<WalkaroundStep>()
        missingSteps.add(WalkaroundStep(file, Cardinal.POINTS[position]))

        val count = adapter.count

        for (i in 0 until count) {
            if (i == position) continue

            val f = adapter.getFile(i)

            // Pages with no file are skipped rather than added as missing.
            if (f != null && !f.exists()) {
                missingSteps.add(WalkaroundStep(f, Cardinal.POINTS[i]))
            }
        }

        if (missingSteps.isEmpty()) return

        val intent = WalkaroundCameraActivity.createIntent(activity, missingSteps, false)
        startActivityForResult(intent, REQUEST_TAKE_MISSING_PHOTOS)
    }
}
