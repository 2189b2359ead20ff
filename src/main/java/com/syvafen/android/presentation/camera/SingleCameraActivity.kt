/*
 * Runs a single-photo camera screen that captures one picture and lets the user keep it, retake it
 * or cancel. A caller builds the launch intent with createIntent, and onCreate reads the target
 * file, instruction text and drawable back using the same three extra keys. The preview-capture
 * callback shows the preview image with a spinner and the buttons disabled. The full-capture
 * callback shows the rotated picture with the buttons enabled. Each callback saves its bitmap to
 * its own file. Done returns the picture file with RESULT_OK, while cancel deletes both files and
 * returns RESULT_CANCELED.
 */
package com.syvafen.android.presentation.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.os.bundleOf

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber

import java.io.File

class SingleCameraActivity : CameraxActivity(){
    private val imageView: ImageView by bind(R.id.camera_validation_image)
    private val instructionView: ViewGroup by bind(R.id.camera_instructions_view)
    private val instructionTitle: TextView by bind(R.id.camera_instructions_title)
    private val retakeButton: ImageButton by bind(R.id.validation_button_retake)
    private val doneButton: ImageButton by bind(R.id.validation_button_done)
    private val cancelButton: ImageButton by bind(R.id.validation_button_cancel)
    private val validationBottomBar: ViewGroup by bind(R.id.camera_bottom_bar_validation)
    private val validationProgress: ProgressBar by bind(R.id.camera_validation_progress)

    private var instructionString: String? = null
    private var instructionDrawable: Int = 0
    /**
     * Both files are set in onCreate before any click listener can use them, so later access never
     * meets an uninitialized lateinit.
     */
    private lateinit var pictureFile: File
    private lateinit var previewFile: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camerax_single)
        // The cast throws if the caller did not pass the file extra, so this activity must be
        // started through createIntent or an equivalent intent.
        pictureFile = intent.getSerializableExtra("SingleCameraActivity.EXTRA_FILE") as File
        // Derived by suffixing the picture path, e.g. /x/a.jpg gives /x/a.jpg.preview.jpg, so the
        // preview file sits next to the picture.
        previewFile = File("${pictureFile.path}.preview.jpg")
        instructionString = intent.getStringExtra("SingleCameraActivity.EXTRA_TITLE")
        instructionDrawable = intent.getIntExtra("SingleCameraActivity.EXTRA_DRAWABLE", 0)
        bindInstructions(instructionString, instructionDrawable)

        init()
        bindFlashToggle()

        doneButton.setOnClickListener {
            Timber.i("click on done")
            pictureValidated()
        }
        retakeButton.setOnClickListener {
            Timber.i("click on retake")
            // Retake deletes both saved files, then swaps the validation views back to the live
            // preview and capture bar so a new shot can be taken.
            pictureFile.delete()
            previewFile.delete()
            validationBottomBar.visibility = View.GONE
            imageView.visibility = View.GONE
            cameraPreview.visibility = View.VISIBLE
            captureBottomBar.visibility = View.VISIBLE
        }
        cancelButton.setOnClickListener {
            Timber.i("click on cancel")
            pictureFile.delete()
            previewFile.delete()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun showPictureValidation(bitmap: Bitmap, fromPreview: Boolean, rotation:Int){
        Timber.i("ShowPictureValidation")
        //resize bitmap
        var resizedBitmap = bitmap
        // Oversized bitmaps are scaled to a fixed 2048x1536 or 1536x2048 whatever their ratio, so
        // 4000x3000 becomes 2048x1536. A square bitmap matches neither branch and keeps its size.
        if (resizedBitmap.width > resizedBitmap.height && resizedBitmap.width > 2048) {
            resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, 2048, 1536, true)
        } else if (resizedBitmap.height > resizedBitmap.width && resizedBitmap.height > 2048) {
            resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, 1536, 2048, true)
        }

        //rotate bitmap
        val rotatedBitmap = if (!fromPreview) rotate(resizedBitmap, rotation) else resizedBitmap
        //display image
        imageView.setImageBitmap(rotatedBitmap)
        imageView.visibility = View.VISIBLE

        // The preview stage hides the camera and locks all three buttons behind the spinner. The
        // full-picture branch below only unlocks them, relying on this branch having already
        // swapped the views.
        if (fromPreview) {
            cameraPreview.visibility = View.GONE
            captureBottomBar.visibility = View.GONE
            validationBottomBar.visibility = View.VISIBLE
            validationProgress.visibility = View.VISIBLE
            doneButton.isEnabled = false
            retakeButton.isEnabled = false
            cancelButton.isEnabled = false
        } else {
            validationProgress.visibility = View.GONE
            doneButton.isEnabled = true
            retakeButton.isEnabled = true
            cancelButton.isEnabled = true
        }
    }

    override fun onBitmapCaptured(uncompressedBitmap: Bitmap, rotation: Int) {
        super.onBitmapCaptured(uncompressedBitmap, rotation)
        // Only the displayed copy is resized; saveToFile gets the original bitmap plus the
        // rotation to apply.
        showPictureValidation(uncompressedBitmap, false, rotation)
        //save picture on file
        saveToFile(pictureFile, uncompressedBitmap, rotation)
    }

    override fun onBitmapPreviewCaptured(previewBitmap: Bitmap) {
        super.onBitmapPreviewCaptured(previewBitmap)
        // Rotation 0 is passed because the preview image is shown and saved without rotating.
        showPictureValidation(previewBitmap, true, 0)
        saveToFile(previewFile, previewBitmap, 0, true)
    }

    private fun pictureValidated() {
        //Return the picture file
        Timber.i("Picture validated $pictureFile")

        val data = Intent()
        // The result reuses the input extra key, so the caller reads the file back under the same
        // name it supplied.
        data.putExtra("SingleCameraActivity.EXTRA_FILE", pictureFile);
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * This function change the Camera Instruction
     * @param instructionsString the text of the instructions
     * @param instructionsDrawableId the drawable resource of the instructions
     */
    private fun bindInstructions(instructionsString: String?, instructionsDrawableId: Int) {
        // The instruction panel is hidden only when there is neither a drawable (0) nor non-blank
        // text.
        if (instructionsDrawableId == 0 && (instructionsString == null || instructionsString.isBlank())) {
            instructionView.visibility = View.GONE
        } else {
            instructionView.visibility = View.VISIBLE
        }
        // The drawable is placed above the title text, and an id of 0 leaves no drawable there.
        instructionTitle.setCompoundDrawablesWithIntrinsicBounds(0, instructionsDrawableId, 0, 0)
        // Blank or null text leaves the title's existing text unchanged.
        if (instructionsString != null && instructionsString.isNotBlank()) {
            instructionTitle.text = instructionsString
        }
    }

    companion object {
        /**
         * These keys must match the strings read in onCreate, or the activity fails to find its
         * file.
         */
        fun createIntent(context: Context, file: File, instructionString: String?, instructionsResId: Int) : Intent{
            return Intent(context, SingleCameraActivity::class.java).putExtras(bundleOf(
            "SingleCameraActivity.EXTRA_FILE" to file,
            "SingleCameraActivity.EXTRA_TITLE" to instructionString,
            "SingleCameraActivity.EXTRA_DRAWABLE" to instructionsResId))
        }
    }
}
