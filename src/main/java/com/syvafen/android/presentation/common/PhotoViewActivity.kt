/*
 * Shows one image file in a zoomable PhotoView and can pass a delete request back to the screen
 * that opened it. Callers build the launch intent with create, which stores the file's absolute
 * path and an optional delete flag as extras. onCreate reads both, loads the file through
 * PhotoUtils, and the flag decides whether the delete menu is inflated. Choosing delete finishes
 * with the launch intent as result data, so the caller can read the path back with getFile.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.ActionBar
import com.zalnorex.voiturelib.R
import com.syvafen.android.utils.PhotoUtils
import com.raltatia.timber.Timber
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

class PhotoViewActivity : BaseActivity() {

    private val imageView: PhotoView by lazy { findViewById<PhotoView>(com.stripe.android.R.id.image) }
    private val progressView: View by lazy { findViewById<View>(android.R.id.progress) }

    private var canDelete: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a path there is nothing to show, so the activity closes before any layout is
        // inflated.
        if (intent.hasExtra(IMAGE_FILEPATH).not()) {
            Timber.w("No image to load.")
            finish()
            return
        }

        setContentView(R.layout.view_photo_viewer)

        // Must be read here, before the options menu is built, since onCreateOptionsMenu checks
        // it; it is false when the extra is absent.
        canDelete = intent.getBooleanExtra(CAN_DELETE, false)

        val filePath = intent.getStringExtra(IMAGE_FILEPATH)
        val photo = File(filePath)
        PhotoUtils.loadLargePicture(imageView, progressView, photo, R.drawable.ic_cobalt_warning_circle_filled)
    }

    override fun onActionBarReady(actionBar: ActionBar) {
        super.onActionBarReady(actionBar)

        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (canDelete) {
            menuInflater.inflate(R.menu.activity_photo_view, menu)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result data is the launch intent itself, so it still carries the image path extra
        // for getFile.
        if (item.itemId == R.id.item_delete) {
            // Result code telling the caller to delete the shown photo
            setResult(2, intent)
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {

        private const val IMAGE_FILEPATH = "PhotoViewActivity.IMAGE_FILEPATH"
        private const val CAN_DELETE = "PhotoViewActivity.CAN_DELETE"

        /**
         * Leaves CAN_DELETE unset, so onCreate reads false and no delete item appears.
         */
        @JvmStatic
        fun create(context: Context, imageFile: File): Intent {
            val intent = Intent(context, PhotoViewActivity::class.java)
            intent.putExtra(IMAGE_FILEPATH, imageFile.absolutePath)
            return intent
        }

        @JvmStatic
        fun create(context: Context, imageFile: File, canDelete: Boolean): Intent {
            val intent = create(context, imageFile)
            intent.putExtra(CAN_DELETE, canDelete)
            return intent
        }

        /**
         * Reads back the path stored by create, for example from the data returned with the delete
         * result.
         */
        @JvmStatic
        fun getFile(data: Intent): File = File(data.getStringExtra(IMAGE_FILEPATH))
    }
}
