/*
 * Abstracts how the photo File for a given step index is produced.
 */
package com.syvafen.android.presentation.camera.exteriorinspection

import java.io.File

interface StepFileFactory {
    fun createFile(index: Int): File
}
