package com.syvafen.android.utils

import android.annotation.SuppressLint
import android.os.Parcelable
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.parcelize.Parcelize

/**
 * Reads licence plates in camera frames with on-device text recognition.
 */
object PlateRecognizer {

    private val recognizer by lazy { TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS) }

    /**
     * The texts read in [image], upper-cased and written the way [plate] is: letters, digits and
     * only the separators the plate itself uses (so for "AB-123-CD" a frame reading "ab-123 cd."
     * gives "AB-123CD"). The caller compares the plate against them. Blocks on the calling
     * (analyzer) thread until the frame is read.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun recognize(plate: String, image: ImageProxy): List<String> {
        val mediaImage = image.image ?: return emptyList()
        val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)
        val text = Tasks.await(recognizer.process(inputImage))
        val separators = plate.filterNot { it.isLetterOrDigit() }.toSet()
        return text.textBlocks
            .map { block -> block.text.uppercase().filter { it.isLetterOrDigit() || it in separators }.trim() }
            .filter { it.isNotEmpty() }
    }

    /**
     * What the frames of an exterior inspection said about the rental's plate.
     */
    @Parcelize
    data class Result(
        val containsPlate: Boolean,
        val equalsDefaultPlate: Boolean,
        val equalsPlateWithDistance: Boolean,
        val messageResult: String
    ) : Parcelable
}
