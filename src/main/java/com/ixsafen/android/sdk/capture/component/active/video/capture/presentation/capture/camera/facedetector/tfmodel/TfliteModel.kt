/*
 * Wraps a TensorFlow Lite model loaded from the app's assets into a memory-mapped buffer, with one
 * Interpreter built at construction. Subclasses fill the size, output and processor fields and
 * implement run, preProcess and postProcess to map a Bitmap to a result of type T or null.
 */
package com.ixsafen.android.sdk.capture.component.active.video.capture.presentation.capture.camera.facedetector.tfmodel

import android.content.Context
import android.graphics.Bitmap
import java.nio.MappedByteBuffer
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.support.common.FileUtil
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage

/**
 * Class encapsulating base TFLite Interpreter operation
 */
abstract class TfliteModel<T>(context: Context, modelFileName: String) {

    protected var inputWidth: Int = 0
    protected var inputHeight: Int = 0
    protected var imageWidth: Int = 0
    protected var imageHeight: Int = 0
    /**
     * Must be assigned by a subclass before use; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var imgProcessor: ImageProcessor

    protected val options = Interpreter.Options()
    protected val outputNames = arrayListOf<String>()
    protected val outputDataTypes = arrayListOf<DataType>()
    protected val outputShapes = arrayListOf<IntArray>()

    protected var model: MappedByteBuffer
    protected var interpreter: Interpreter

    init {
        model = FileUtil.loadMappedFile(context, modelFileName)
        // The thread count is set before the Interpreter is built, because the options are passed
        // to its constructor.
        options.setNumThreads(CPU_NUM_THREADS)
        interpreter = Interpreter(model, options)
    }

    abstract fun run(bitmap: Bitmap): T?
    abstract fun close()
    protected abstract fun getInputsOutputsInfo()
    protected abstract fun preProcess(bitmap: Bitmap): TensorImage
    protected abstract fun postProcess(): T

    companion object {
        private const val CPU_NUM_THREADS = 1
    }
}
