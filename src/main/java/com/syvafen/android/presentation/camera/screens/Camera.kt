/*
 * Shows a CameraX preview in Compose, takes photos, saves them as scaled JPEGs with a rotation
 * tag, and switches the torch and text analysis on. CameraPreview must be composed first, because
 * its PreviewView factory creates and binds the controller and stores it in cameraController.
 * enableTorch and setAnalyzer do nothing while that field is null, and takePicture reports an
 * error. A capture goes from the CameraX callback to onBitmapCaptured, then to saveToFile, which
 * opens the file, scales and compresses the bitmap through execute, writes EXIF and calls
 * onFileSaved. The touch listener and the focus ring share lastFocusEvent.
 */
package com.syvafen.android.presentation.camera.screens

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.camera.core.AspectRatio
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.ZoomState
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.presentation.camera.ExifUtils
import com.syvafen.android.presentation.camera.FlashModes
import com.syvafen.android.presentation.camera.exteriorinspection.TextCameraAnalyser
import com.syvafen.android.presentation.camera.toBitmap
import com.syvafen.android.utils.execute
import com.raltatia.timber.Timber
import com.google.accompanist.permissions.rememberPermissionState
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class Camera {
    /**
     * Holds a copy of the last short single-finger lift, or null after any other touch event, so a
     * down event clears it and the following quick lift sets it again. The focus ring is drawn
     * only while it is non-null.
     */
    private var lastFocusEvent: MotionEvent? = null
    /**
     * Stays null until the PreviewView factory runs. Every public action checks it first.
     */
    private var cameraController: CameraController? = null
    /**
     * The minimum ratio is read from the controller's current zoom state rather than from the
     * argument, and falls back to 1f when either is null, which skips the wide-angle log. A value
     * such as 0.5 means the camera can zoom out past the default lens.
     */
    val onZoomChange: (ZoomState) -> Unit = { zoomState ->
        Timber.i(
            "ZoomState: ${zoomState.linearZoom} ${zoomState.maxZoomRatio} ${zoomState.minZoomRatio} ${zoomState.zoomRatio}",
        )
        val minZoomRatio = cameraController?.zoomState?.value?.minZoomRatio ?: 1f
        if (minZoomRatio < 1) {
            Timber.i(
                "Camera has wide angle lens $minZoomRatio",
                mapOf(
                    "minZoomRation" to minZoomRatio,
                ),
            )
        }
    }
    /**
     * The factory assigns the same controller directly just before calling this, so here it only
     * repeats that assignment.
     */
    val onCameraControllerReady: (CameraController) -> Unit = { newCameraController ->
        cameraController = newCameraController
    }

    @OptIn(com.google.accompanist.permissions.ExperimentalPermissionsApi::class)
    @Composable
    fun CameraPreview(
        modifier: Modifier = Modifier,
    ) {
        // Compose preview tooling gets a grey 3:4 placeholder and returns before any permission or
        // camera code runs.
        if (LocalInspectionMode.current) {
            Box(
                Modifier
                    .aspectRatio(3f / 4f)
                    .fillMaxSize()
                    .background(Color.DarkGray)
            )
            return
        }
        val context = LocalContext.current
        val lifecycleOwner = LocalLifecycleOwner.current
        var viewRootPosition by remember {
            mutableStateOf(
                Offset(
                    0f,
                    0f
                )
            )
        }
        // True while a focus started by a tap is running. Cleared by the focus observer or one
        // second after the ring appears.
        var drawFocusRing by remember { mutableStateOf(false) }

        // Handle Permission
        val permissionState = rememberPermissionState(
            Manifest.permission.CAMERA
        )
        // Reading permissionState.status as the effect key makes this recompose when the user
        // answers. Once permission is granted the check passes and the preview is built. A denial
        // changes the status again, which relaunches the request.
        if (!PermissionUtils.checkCameraPermission(context)) {
            LaunchedEffect(permissionState.status) {
                permissionState.launchPermissionRequest()
            }
            return
        }

        // The portrait 3:4 box matches the 4:3 capture size, so the preview crop agrees with the
        // saved photo's shape.
        Box(
            modifier = modifier
                .aspectRatio(3f / 4f)
                .fillMaxSize()
                .onGloballyPositioned {
                    viewRootPosition = it.positionInRoot()
                }

        ) {
            // The factory runs only when the view is first created, so the controller is created,
            // bound and stored once per PreviewView.
            AndroidView(
                factory = { ctx ->
                    PreviewView(ctx).apply {
                        scaleType = PreviewView.ScaleType.FILL_CENTER
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        implementationMode = PreviewView.ImplementationMode.COMPATIBLE

                        // Set up the camera controller to use CameraX
                        val controller = LifecycleCameraController(ctx)
                        controller.setImageCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        val zoomState = controller.zoomState
                        zoomState.observe(lifecycleOwner) {
                            onZoomChange(it)
                        }
                        controller.imageCaptureTargetSize =
                            CameraController.OutputSize(AspectRatio.RATIO_4_3)
                        // Only capture is enabled here. setAnalyzer later replaces this set with
                        // analysis plus capture.
                        controller.setEnabledUseCases(CameraController.IMAGE_CAPTURE)

                        // Attach the camera controller to the PreviewView
                        this.controller = controller
                        // The camera opens and closes with lifecycleOwner's state from here on.
                        controller.bindToLifecycle(lifecycleOwner)
                        cameraController = controller
                        onCameraControllerReady(controller)

                        val tapToFocusState = controller.tapToFocusState
                        // Returning false lets PreviewView still handle the touch, including its
                        // own tap-to-focus. This listener only records the tap. For example, a
                        // lift 100 ms after the down under a 400 ms long-press timeout keeps a
                        // copy, while a lift after 600 ms stores null.
                        setOnTouchListener { _, event ->
                            val onPointerUp = event.pointerCount == 1 && event.action == MotionEvent.ACTION_UP
                            val notLongPress = event.eventTime - event.downTime < ViewConfiguration.getLongPressTimeout()
                            // obtain makes a copy, because the event passed to the listener is
                            // reused by the system after dispatch.
                            lastFocusEvent = if (onPointerUp && notLongPress) MotionEvent.obtain(event) else null
                            false
                        }
                        // Any later focus state, such as success or failure, sets this false and
                        // hides the ring.
                        tapToFocusState.observe(lifecycleOwner) {
                            drawFocusRing = it == CameraController.TAP_TO_FOCUS_STARTED && lastFocusEvent != null
                        }
                    }
                },
            )
            val focusImageSize = 100.dp
            val colorForegroundBorder = Color(0x80FFFFFF)
            // Used to centre the ring on the tap. At density 2 it is 200 px, so the ring's corner
            // sits 100 px left of and above the tap.
            val focusImageSizePx = with(LocalDensity.current) { focusImageSize.toPx() }
            if (drawFocusRing && lastFocusEvent != null) {
                Box(
                    modifier = Modifier
                        .size(focusImageSize)
                        .absoluteOffset {
                            // Centers the ring on the tap by subtracting half the ring size on
                            // each axis. The tap coordinates are already local to the box.
                            IntOffset(
                                lastFocusEvent!!.x.toInt() - focusImageSizePx.toInt() / 2,
                                lastFocusEvent!!.y.toInt() - focusImageSizePx.toInt() / 2
                            )
                        }
                        .border(1.dp, colorForegroundBorder, CircleShape)
                )
                // Starts when the ring appears and hides it after 1000 ms even if focus is still
                // running. If the ring condition turns false sooner, the branch leaves composition
                // and this effect is cancelled.
                LaunchedEffect(drawFocusRing) {
                    delay(1000)
                    drawFocusRing = false
                }
            }
        }
    }

    /**
     * Besides the continuous torch, the capture flash mode follows the same switch.
     */
    fun enableTorch(enable: Boolean) {
        cameraController?.enableTorch(enable)
        cameraController?.setImageCaptureFlashMode(
            if (enable) {
                FlashModes.TORCH.state
            } else {
                FlashModes.OFF.state
            }
        )
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun takePicture(
        context: Context,
        coroutineScope: CoroutineScope,
        file: File,
        onBitmapCaptured: (Bitmap, Int) -> Unit,
        onFileSaved: (Bitmap, Int, File) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A local copy gives one non-null reference for the whole capture, even if the field
        // changes.
        val controller = cameraController
        if (controller == null) {
            Timber.e("Trying to capture but cameraController is null")
            onError(IllegalStateException("cameraController is null"))
            return
        }
        // Callbacks run on the main executor, so decoding happens there. Only scaling and
        // compression are handed to execute.
        controller.takePicture(
            ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    super.onCaptureSuccess(image)
                    val bitmap = image.image?.toBitmap()
                    // The rotation is read before close, because the proxy must not be used
                    // afterwards. Closing before the callbacks returns the buffer to the camera.
                    // The bitmap itself is not rotated.
                    val rotation = image.imageInfo.rotationDegrees
                    image.close()
                    if (bitmap == null) {
                        onError(Exception("Can't decode image into bitmap"))
                        return
                    }
                    onBitmapCaptured(bitmap, rotation)
                    // The success lambda ignores the file saveToFile passes back and reports the
                    // original file and rotation.
                    coroutineScope.saveToFile(
                        context,
                        file,
                        bitmap,
                        rotation,
                        { onFileSaved(bitmap, rotation, file) },
                        onError
                    )
                }

                override fun onError(exception: ImageCaptureException) {
                    super.onError(exception)
                    onError(exception)
                }
            }
        )
    }

    /**
     * Runs as an extension on the caller's scope so that execute is called with that scope. The
     * arguments are the write, then EXIF plus success, then failure.
     */
    fun CoroutineScope.saveToFile(
        context: Context,
        file: File,
        uncompressedBitmap: Bitmap,
        degree: Int,
        onPictureFileSaved: (File) -> Unit,
        onPictureSaveFailed: (Throwable) -> Unit
    ) {
        // If the first open fails, missing folders and the file are created and the open is
        // retried. A second failure is reported to onPictureSaveFailed.
        val fos = try {
            FileOutputStream(file)

        } catch (e: Throwable) {
            Timber.w(
                e, "Couldn't open a FileOutputStream directly. Trying to create files/folders",
            )
            try {
                // mkdirs' result is ignored, and createNewFile simply returns false if the file
                // already exists. Either way the open below decides success.
                file.parentFile?.mkdirs()
                file.createNewFile()
                FileOutputStream(file)
            } catch (retryError: Throwable) {
                onPictureSaveFailed(retryError)
                return
            }
        }


        execute({
            fos.use {
                // Landscape sources are swapped to 2048 by 1536. For example, 4000x3000 becomes
                // 2048 wide and 1536 tall, even though the destructured names are reversed. A
                // 3000x4000 or a square source takes the else branch and becomes 1536x2048, so a
                // square one is stretched.
                val bitmapSize = 1536 to 2048
                val (width, height) = bitmapSize
                val bitmap = if (uncompressedBitmap.width > uncompressedBitmap.height) {
                    val inverseBitmapSize = height to width
                    val (newHeight, newWidth) = inverseBitmapSize
                    Bitmap.createScaledBitmap(uncompressedBitmap, newHeight, newWidth, true)
                } else {
                    Bitmap.createScaledBitmap(uncompressedBitmap, width, height, true)
                }
                // Quality 80. use closes the stream after compress, even if it throws.
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    80,
                    fos
                )

            }
        }, {
            // Written after the stream is closed, and it stores the capture rotation, since the
            // pixels were saved unrotated.
            ExifUtils.writeExifToFile(context, file, degree)
            onPictureFileSaved(file)

        }, {
            onPictureSaveFailed(it)
        })
    }

    fun setAnalyzer(textCameraAnalyser: TextCameraAnalyser) {
        // A new single-thread executor is created on every call. With no controller, neither the
        // analyzer nor the use cases change.
        cameraController?.setImageAnalysisAnalyzer(
            Executors.newSingleThreadExecutor(),
            textCameraAnalyser
        )
        cameraController?.setEnabledUseCases(CameraController.IMAGE_ANALYSIS or CameraController.IMAGE_CAPTURE)
    }

    companion object
}
