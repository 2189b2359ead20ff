/*
 * Builds the Intent that carries walkaround steps and a starting page, then hosts the viewer
 * fragment that shows them. Callers use one of the create methods. onCreate reads the steps and
 * position back out of the Intent and hands them to the fragment. The fragment is added under a
 * tag only when none exists yet, so after recreation the restored fragment keeps its own state.
 */
package com.syvafen.android.presentation.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.syvafen.android.R
import com.syvafen.android.activity.BaseActivity
import com.syvafen.android.data.model.camera.WalkaroundStep
import java.io.File
import java.io.Serializable

class WalkaroundPhotoViewerActivity : BaseActivity() {

    companion object {
        const val STEPS = "WalkaroundPhotoViewerActivity.STEPS"
        const val POSITION = "WalkaroundPhotoViewerActivity.POSITION"
        private const val FRAGMENT = "WalkaroundPhotosViewerFragment"

        /**
         * Takes plain files and turns them into steps through WalkaroundStep.fromFiles, then
         * builds the same Intent as the overload below.
         */
        @JvmStatic
        fun create(context: Context, files: List<File>): Intent {
            return create(context, WalkaroundStep.fromFiles(files, false))
        }

        @JvmStatic
        @JvmOverloads
        fun create(context: Context, steps: ArrayList<WalkaroundStep>, position: Int = 0): Intent {
            val intent = Intent(context, WalkaroundPhotoViewerActivity::class.java)
            intent.putParcelableArrayListExtra(STEPS, steps)
            intent.putExtra(STEPS, steps as Serializable?)
            intent.putExtra(POSITION, position)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_walkaround_photo_viewer)

        val fragmentManager = supportFragmentManager
        // Looking up the fragment by tag first stops a restored fragment from being replaced by a
        // new one, which would lose its pager state.
        var fragment = fragmentManager.findFragmentByTag(FRAGMENT)

        if (fragment == null) {
            val steps = intent.getParcelableArrayListExtra<WalkaroundStep>(STEPS)
            // If the position extra is missing, the viewer opens on page 0.
            val position = intent.getIntExtra(POSITION, 0)

            fragment = WalkaroundPhotosViewerFragment.create(steps, position)

            fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, FRAGMENT)
                .commit()
        }
    }
}
