/*
 * Shows a pager of exterior inspection photos with a confirm button that simply closes the screen.
 * Callers build the launching Intent through the companion, which packs a list of
 * InspectionStepConfig and a starting page as extras. onCreate reads them back and hands them to
 * ExteriorInspectionPhotosViewerFragment, but only when no fragment with its tag is already
 * attached.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.common.BaseActivity
import com.raltatia.cobalt.presentation.view.ext.bind
import java.io.File

class ExteriorInspectionPhotoViewerActivity : BaseActivity() {

    private val confirmButton: View by bind(android.R.id.button1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exterior_inspection_photos_viewer)

        confirmButton.setOnClickListener { finish() }

        val fragmentManager = supportFragmentManager

        // Looking the fragment up by tag first means that after recreation, such as rotation, the
        // fragment restored by the FragmentManager is kept instead of replaced, so its pager state
        // survives.
        var fragment =
            fragmentManager.findFragmentByTag(ExteriorInspectionPhotosViewerFragment.TAG)

        if (fragment == null) {
            // The !! expects the Intent to come from create or createFromFiles; a launch without
            // EXTRA_STEPS throws here.
            val steps =
                intent.getParcelableArrayListExtra<InspectionStepConfig>(EXTRA_STEPS)!!
            // Without a position extra the pager starts on the first page.
            val position = intent.getIntExtra(EXTRA_POSITION, 0)
            fragment = ExteriorInspectionPhotosViewerFragment.create(steps, position)

            fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, ExteriorInspectionPhotosViewerFragment.TAG)
                .commit()
        }
    }

    companion object {
        private const val EXTRA_STEPS =
            "ExteriorInspectionPhotoViewerActivity.STEPS"

        private const val EXTRA_POSITION =
            "ExteriorInspectionPhotoViewerActivity.POSITION"

        @JvmStatic
        fun createFromFiles(context: Context, files: List<File>): Intent {
            // With skipExisting false, each file becomes a step whether or not it exists on disk,
            // up to the number of CameraActivity.ANGLES; fromFiles drops any files beyond that
            // count.
            val steps = ExteriorInspectionStep.fromFiles(files, false)
            return create(context, steps)
        }

        fun create(
            context: Context,
            steps: ArrayList<InspectionStepConfig>,
            position: Int = 0
        ): Intent {
            val intent = Intent(context, ExteriorInspectionPhotoViewerActivity::class.java)

            intent.putParcelableArrayListExtra(EXTRA_STEPS, steps)

            intent.putExtra(EXTRA_STEPS, steps)

            intent.putExtra(EXTRA_POSITION, position)
            return intent
        }
    }
}
