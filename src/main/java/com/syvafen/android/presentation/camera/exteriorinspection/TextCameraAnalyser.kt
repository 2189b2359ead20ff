/*
 * Collects plate-recognition text from camera frames and reduces it to one verdict against an
 * expected plate. analyze runs once per frame. It appends every string PlateRecognizer returns to
 * a shared thread-safe list and sets a sticky failure flag if any frame throws. computeFinalResult
 * is meant to be called afterwards and reads that list.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.syvafen.android.utils.PlateRecognizer
import com.syvafen.android.utils.matchesWithLevenshtein
import com.raltatia.timber.Timber
import java.util.concurrent.CopyOnWriteArrayList

class TextCameraAnalyser(
    private val plate: String
) : ImageAnalysis.Analyzer {

    /**
     * Never reset, so a single failed frame makes computeFinalResult return null.
     */
    private var failure = false
    private val resultArrayList = CopyOnWriteArrayList<String>()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        // use closes the ImageProxy even when recognition throws, which releases the frame back to
        // CameraX.
        image.use {
            try {
                resultArrayList.addAll(PlateRecognizer.recognize(plate, it))
            } catch (e: Throwable) {
                failure = true
                Timber.w(e, "Error while recognizing car plate")
            }
        }
    }

    /**
     * Returns null after any frame failure or on an error here. Otherwise containsPlate checks for
     * substring matches, and the two Levenshtein checks use the default distance and a maximum
     * distance of 2.
     */
    fun computeFinalResult() = try {
        if (failure) {
            null
        } else {
            PlateRecognizer.Result(
                containsPlate = resultArrayList.any { plate in it },
                equalsDefaultPlate = resultArrayList.matchesWithLevenshtein(plate),
                equalsPlateWithDistance = resultArrayList.matchesWithLevenshtein(plate, maxDistance = 2),
                messageResult = resultArrayList.joinToString()
            )
        }
    } catch (e: Throwable) {
        Timber.w(e, "Error while computing final results")
        null
    }
}
