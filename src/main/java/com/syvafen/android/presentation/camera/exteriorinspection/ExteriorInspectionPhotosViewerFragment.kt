/*
 * Hosts a ViewPager with one page per inspection photo and keeps the angle indicator image in step
 * with the selected page. Steps and the start page arrive as arguments built by create. onCreate
 * builds the adapter once per fragment instance, onViewCreated attaches it and restores pager
 * state, and onDestroy releases it. The retake button opens CameraActivity for the current photo
 * alone or, when that file is missing, for it plus every other missing file; each camera result
 * reloads images through the adapter. onResume also reloads every page, so images changed
 * elsewhere show up.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.BaseFragment
import com.syvafen.android.presentation.camera.CameraActivity
import com.raltatia.cobalt.presentation.view.ext.bind
import java.io.File

class ExteriorInspectionPhotosViewerFragment : BaseFragment() {

    private lateinit var adapter: ExteriorInspectionStepPagerAdapter

    /**
     * Both launchers are created as property initializers because the Activity Result API requires
     * registration before the fragment is started.
     */
    private val retakePictureIntentSenderLauncher =
        registerForActivityResult(StartActivityForResult()) { onPictureTakeResult(it) }

    private val takeMissingPictureIntentSenderLauncher =
        registerForActivityResult(StartActivityForResult()) { onMissingPictureTakeResult(it) }

    // View Bindings

    private val cameraAngle: ImageView by bind(R.id.camera_angle)
    private val viewPager: ViewPager by bind(R.id.view_pager)
    private val retakePhotoButton: View by bind(R.id.check_exterior_inspection_retake_photo)

    // Configuration

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            // The page index is used directly on CameraActivity.ANGLES, so the pages are expected
            // to follow the order of the angle table.
            updateAngle(CameraActivity.ANGLES[position])
        }
    }

    // Angle

    private fun updateAngle(@DrawableRes angle: Int) {
        cameraAngle.setImageResource(angle)
    }

    // Fragment's lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments ?: error("No arguments.")
        val context = requireContext()

        // Missing steps give an empty pager instead of a crash; missing arguments as a whole
        // already fail on the line above.
        val steps =
            args.getParcelableArrayList<InspectionStepConfig>(EXTRA_STEPS)
                ?: emptyList()

        adapter = ExteriorInspectionStepPagerAdapter(context, steps)
    }

    override fun onResume() {
        super.onResume()
        // Invalidates Picasso's cache entry for each page's file and reloads it, so a photo
        // replaced while the fragment was paused is not shown from a stale bitmap.
        adapter.invalidate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_exterior_inspection_photos_viewer,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: error("No arguments.")

        // savedInstanceState is non-null only when the view is being recreated, so a first launch
        // skips the restore.
        if (savedInstanceState != null) {
            savedInstanceState.getParcelable<Parcelable>(KEY_VIEW_PAGER_STATE)?.let {
                viewPager.onRestoreInstanceState(it)
            }
        }

        val position = args.getInt(EXTRA_POSITION)

        with(viewPager) {
            adapter = this@ExteriorInspectionPhotosViewerFragment.adapter

            pageMargin = resources.getDimensionPixelOffset(R.dimen.view_page_inner_space)
            // Pages stay instantiated up to three positions away from the current one, so their
            // views remain in the adapter and can be reloaded in place.
            offscreenPageLimit = 3
            addOnPageChangeListener(onPageChangeListener)

            currentItem = position
        }

        retakePhotoButton.setOnClickListener { onCameraClick() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored under KEY_VIEW_PAGER_STATE, the key onViewCreated reads back.
        outState.putParcelable(KEY_VIEW_PAGER_STATE, viewPager.onSaveInstanceState())
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The listener is a field that outlives the view, so it is detached before the view goes
        // away.
        viewPager.removeOnPageChangeListener(onPageChangeListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The adapter is created in onCreate and lives as long as the fragment, so it is released
        // here rather than in onDestroyView.
        adapter.release()
        super.onDestroy()
    }

    private fun onCameraClick() {
        val position = viewPager.currentItem
        // With no step at the current position, such as an empty pager, the click does nothing.
        val file = adapter.getFile(position) ?: return

        // An existing file means a retake of just this photo; a missing one starts a capture run
        // for all missing photos.
        if (file.exists()) {
            retakePhoto(file, position)
        } else {
            takeMissingPhotos(file, position)
        }
    }

    private fun retakePhoto(file: File, position: Int) {
        val steps = buildStep(position, file)
        val intent = CameraActivity.createExteriorInspectionIntent(requireContext(), steps)
        retakePictureIntentSenderLauncher.launch(intent)
    }

    private fun onPictureTakeResult(result: ActivityResult) {
        // Only the current page is reloaded, because only its photo was sent to the camera.
        adapter.invalidate(viewPager.currentItem)
    }

    /**
     * Example: with four pages, current page 2 missing and pages 0 and 3 also missing, the steps
     * come out as 2, 0, 3, with the current photo first and the others in page order.
     */
    private fun takeMissingPhotos(file: File, position: Int) {
        val steps = buildStep(position, file)

        for (i in 0 until adapter.count) {
            if (i == position) continue

            val other = adapter.getFile(i)

            if (other != null && !other.exists()) {
                val step = InspectionStepConfig(
                    file = other,
                    angleResId = CameraActivity.ANGLES[i],
                    overlayResId = CameraActivity.FRAMES[i],
                    exampleResId = CameraActivity.EXAMPLES[i]
                )

                steps += step
            }
        }

        if (steps.isNotEmpty()) {
            val intent = CameraActivity.createExteriorInspectionIntent(requireContext(), steps)
            takeMissingPictureIntentSenderLauncher.launch(intent)
        }
    }

    private fun onMissingPictureTakeResult(result: ActivityResult) {
        // Every page is reloaded because the camera run may have filled several files.
        adapter.invalidate()
    }

    /**
     * The pager position doubles as the index into the ANGLES, FRAMES and EXAMPLES tables.
     */
    private fun buildStep(position: Int, file: File): ArrayList<InspectionStepConfig> {
        val step = InspectionStepConfig(
            file = file,
            angleResId = CameraActivity.ANGLES[position],
            overlayResId = CameraActivity.FRAMES[position],
            exampleResId = CameraActivity.EXAMPLES[position]
        )

        return arrayListOf(step)
    }

    companion object {

        const val TAG = "ExteriorInspectionPhotosViewerFragment"

        const val KEY_VIEW_PAGER_STATE = "ExteriorInspectionPhotosViewerFragment.VIEW_PAGER_STATE"

        /**
         * These key strings only need to match between create and the reads in onCreate and
         * onViewCreated.
         */
        private const val EXTRA_STEPS = "ExteriorInspectionPhotoViewerActivity.STEPS"

        private const val EXTRA_POSITION = "ExteriorInspectionPhotoViewerActivity.POSITION"

        fun create(steps: ArrayList<InspectionStepConfig>, position: Int): Fragment {
            return ExteriorInspectionPhotosViewerFragment().apply {
                arguments =
                    bundleOf(
                        EXTRA_STEPS to steps,
                        EXTRA_POSITION to position
                    )
            }
        }
    }
}
