/*
 * Maps positions from zero up to the number of CameraActivity.ANGLES onto photo files and step
 * configurations, taking each step's angle, overlay and example drawables from CameraActivity's
 * tables at the same index. createSteps asks a StepFileFactory for one file per angle and passes
 * them to fromFiles, which can leave out files already on disk.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import com.syvafen.android.presentation.camera.CameraActivity
import java.io.File

object ExteriorInspectionStep {

    @JvmStatic
    fun createFiles(fileFactory: StepFileFactory, skipExisting: Boolean): ArrayList<File> {
        val files = ArrayList<File>()
        val n = CameraActivity.ANGLES.size

        for (position in 0 until n) {
            val file = fileFactory.createFile(position)
            // With skipExisting true, already captured photos are left out; otherwise every
            // position contributes a file.
            if (!skipExisting || !file.exists()) {
                files += file
            }
        }

        return files
    }

    @JvmStatic
    fun createSteps(fileFactory: StepFileFactory, skipExisting: Boolean): ArrayList<InspectionStepConfig> {
        // Passing false keeps each list index equal to its angle position; filtering happens in
        // fromFiles, where the position is still known.
        val files = createFiles(fileFactory, false)
        return fromFiles(files, skipExisting)
    }

    fun fromFiles(files: List<File?>, skipExisting: Boolean): ArrayList<InspectionStepConfig> {
        val steps = ArrayList<InspectionStepConfig>()
        // Example: with eight angles and three files, only three steps are built, and files beyond
        // the angle count are ignored.
        val n = (CameraActivity.ANGLES.size).coerceAtMost(files.size)

        for (position in 0 until n) {
            val file = files[position]
            if (file == null || !skipExisting || !file.exists()) {
                val step = InspectionStepConfig(
                    file = file!!,
                    angleResId = CameraActivity.ANGLES[position],
                    overlayResId = CameraActivity.FRAMES[position],
                    exampleResId = CameraActivity.EXAMPLES[position]
                )

                steps += step
            }
        }

        return steps
    }
}
