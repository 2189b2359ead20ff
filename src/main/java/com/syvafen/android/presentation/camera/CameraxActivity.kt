/*
 * An abstract activity base that runs a CameraX LifecycleCameraController for still capture on a
 * PreviewView, and subclasses react through its open hooks. init checks camera permission first.
 * Without it, init asks through permissionLauncher and runs again once access is granted; with it,
 * startCamera builds and binds the controller and wires tap-to-focus. A capture, from the shutter
 * button or a volume key, first takes the on-screen preview bitmap and disables the shutter, then
 * requests a full image and hands the decoded bitmap and its rotation to onBitmapCaptured.
 * saveToFile scales and writes a JPEG, and the base versions of onPictureFileSaved and
 * onCaptureFailed enable the shutter again.
 */
package com.syvafen.android.presentation.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaActionSound
import android.os.Build
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.AspectRatio
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.ZoomState
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.common.PermissionUtils
import com.syvafen.android.presentation.common.BaseActivity
import com.syvafen.android.utils.execute
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.timber.Timber

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class CameraxActivity : BaseActivity() {

    protected val cameraPreview by bind<PreviewView>(R.id.camera_preview_surface_view)
    protected val captureBottomBar by bind<ViewGroup>(R.id.camera_bottom_bar_capture)
    private val focusRingView by bind<ImageView>(R.id.camera_focus_ring)
    private val shutterButton by bind<ImageView>(R.id.camera_shutter_button)
    private val flashToggle by bind<MultiToggleImageButton>(R.id.camera_button_flash_toggle)
    /**
     * Null until startCamera runs; every use goes through ?., so flash or analyser calls made
     * before init do nothing to the camera.
     */
    protected var cameraController: LifecycleCameraController? = null
        private set

    /**
     * Copy of the last tap that passed the focus filter, read when focus starts to place the ring;
     * reset to null by any other touch.
     */
    private var lastFocusEvent: MotionEvent? = null
    /**
     * Set only by enableAutomaticTorch, together with sensorListener; onPause unregisters the
     * listener.
     */
    private var sensorManager: SensorManager? = null
    private var sensorListener: SensorEventListener? = null
    private val shutterSound = MediaActionSound()
    /**
     * Single-thread executor behind the current image analyser; replaced in setCameraAnalyser and
     * shut down in onDestroy.
     */
    private var analyserExecutor: ExecutorService? = null

    // Keyboard shortcut
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // A held key reports repeatCount above zero; consuming repeats without capturing gives
            // one photo per press, and returning true also keeps the press from changing the
            // volume.
            if (event.repeatCount > 0) return true
            takePicture()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // API 30 and later hide the status bar through WindowInsetsController; older versions use
        // the full-screen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(sensorListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued analysis tasks finish but accepts no new ones.
        shutterSound.release()
        analyserExecutor?.shutdown()
    }

    open fun onZoomChange(zoomState: ZoomState) {
        Timber.i("ZoomState: ${zoomState.linearZoom} ${zoomState.maxZoomRatio} ${zoomState.minZoomRatio} ${zoomState.zoomRatio}")
    }

    /**
     * Called synchronously before the full-resolution request, so subclasses can show the frame at
     * once.
     */
    open fun onBitmapPreviewCaptured(previewBitmap: Bitmap) {
        Timber.i("Camera Preview bitmap captured")
    }

    /**
     * The bitmap is not rotated; rotationDegrees from ImageInfo says how far to turn it upright,
     * and saveToFile takes it on for EXIF. The base version does not enable the shutter again.
     */
    open fun onBitmapCaptured(uncompressedBitmap: Bitmap, rotationDegrees: Int) {
        Timber.i("Camera bitmap captured $rotationDegrees")
    }

    /**
     * takePicture disables the shutter, so overrides of this and onCaptureFailed must call super
     * or enable it themselves.
     */
    open fun onPictureFileSaved(file: File) {
        Timber.i("Picture file saved ${file.path}")
        shutterButton.isEnabled = true
    }

    open fun onCaptureFailed(throwable: Throwable) {
        Timber.e(throwable, "Error while capturing picture")
        shutterButton.isEnabled = true
    }

    /**
     * Runs after the controller is bound and before tap-to-focus is set up, so subclasses can
     * configure it here, e.g. via setCameraAnalyser.
     */
    open fun onCameraControllerReady() {
    }

    private fun startCamera() {

        cameraController = LifecycleCameraController(this).apply {
            imageCaptureMode = ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY
            zoomState.observe(this@CameraxActivity, ::onZoomChange)
            imageCaptureTargetSize = CameraController.OutputSize(
                AspectRatio.RATIO_4_3
            )
            // Only capture is enabled here; setCameraAnalyser later adds analysis alongside it.
            setEnabledUseCases(CameraController.IMAGE_CAPTURE)
        }

        // The controller is attached to the preview, then bound so the camera opens and closes
        // with this activity's lifecycle.
        cameraPreview.controller = cameraController
        cameraController?.bindToLifecycle(this)
        onCameraControllerReady()
        setUpTapToFocus()
    }

    open fun setUpTapToFocus() {
        cameraController?.tapToFocusState?.apply {
            cameraPreview.setOnTouchListener { _, motionEvent ->
                if (motionEvent.pointerCount != 1 || motionEvent.action != MotionEvent.ACTION_UP || motionEvent.eventTime - motionEvent.downTime >= ViewConfiguration.getLongPressTimeout()) {
                    lastFocusEvent = null
                    return@setOnTouchListener false
                }
                // The event is copied because the framework reuses the original after dispatch.
                lastFocusEvent = MotionEvent.obtain(motionEvent)
                false
            }
            // The ring lies over the preview and would swallow taps, so its events are shifted by
            // the screen-position difference and passed on. Example: ring at (300,500), preview at
            // (0,200) gives an offset of (300,300), so ring-local (40,40) becomes preview
            // (340,340).
            focusRingView.setOnTouchListener { _, event ->
                val previewEvent = MotionEvent.obtain(event)
                val ringLocation = IntArray(2).also { focusRingView.getLocationOnScreen(it) }
                val previewLocation = IntArray(2).also { cameraPreview.getLocationOnScreen(it) }
                previewEvent.offsetLocation(
                    (ringLocation[0] - previewLocation[0]).toFloat(),
                    (ringLocation[1] - previewLocation[1]).toFloat()
                )
                val handled = cameraPreview.dispatchTouchEvent(previewEvent)
                previewEvent.recycle()
                return@setOnTouchListener handled
            }
            // Focus start shows the ring at the saved tap and starts its timeout; every other
            // state hides it.
            observe(this@CameraxActivity) {
                when (it) {
                    CameraController.TAP_TO_FOCUS_STARTED -> {
                        showFocusRing(lastFocusEvent?.x, lastFocusEvent?.y)
                        startFocusRingTimeout()
                    }
                    else -> {
                        hideFocusRing()
                    }
                }
            }
        }
    }

    private fun toggleFlash(it: Int) {
        Timber.d("Toggle flash state to: $it")
        val mode = FlashModes.fromState(it)
        // Torch mode turns the torch on with capture flash off; OFF and AUTO turn the torch off
        // and set the matching flash mode.
        val (flashState, flashMode) = when (mode) {
            FlashModes.OFF -> false to ImageCapture.FLASH_MODE_OFF
            FlashModes.AUTO -> false to ImageCapture.FLASH_MODE_AUTO
            FlashModes.TORCH -> true to ImageCapture.FLASH_MODE_OFF
        }
        cameraController?.enableTorch(flashState)
        cameraController?.imageCaptureFlashMode = flashMode
    }

    fun bindFlashToggle() {
        flashToggle?.setOnStateChangeListener { _, it ->
            toggleFlash(it)
        }
        // The listener is registered before the default AUTO state is set.
        flashToggle?.setState(FlashModes.AUTO.state)
    }

    /**
     * The manual toggle is hidden and set to OFF; after that, readings only ever switch the torch
     * on.
     */
    fun enableAutomaticTorch() {
        flashToggle?.visibility = View.GONE
        flashToggle?.setState(FlashModes.OFF.state)
        // Initialize sensor using the ambient light sensor
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val ambientLightSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)
        sensorListener = object : SensorEventListener {
            // called whenever the value of a sensor changes
            override fun onSensorChanged(event: SensorEvent?) {
                // if light is near 0, it is dark

                if (event?.values?.get(0) ?: 10f < 10f) {
                    toggleFlash(FlashModes.TORCH.state)
                }
            }

            override fun onAccuracyChanged(p0: Sensor?, p1: Int) {

            }
        }
        // registering light sensor
        sensorManager?.registerListener(
            sensorListener,
            ambientLightSensor,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    open fun init() {
        // Without permission, the launcher callback either calls init again or cancels and
        // finishes.
        if (!PermissionUtils.checkCameraPermission(this)) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
            return
        }

        startCamera()
        shutterButton.setOnClickListener {
            takePicture()
        }
    }

    private fun startFocusRingTimeout() {
        // Dropping the pending hide makes repeated taps restart the 1-second countdown.
        cameraPreview.removeCallbacks(hideFocusRingRunnable)
        cameraPreview.postDelayed(hideFocusRingRunnable, 1000L)
    }

    private val hideFocusRingRunnable: Runnable = Runnable {
        hideFocusRing()
    }

    private fun hideFocusRing() {
        // Fades over 200 ms; visibility stays as it was, only alpha changes.
        focusRingView.animate().setDuration(200).alpha(0f)
    }

    private fun showFocusRing(x: Float?, y: Float?) {
        // Null when the last touch did not qualify as a tap.
        if (x == null || y == null) return

        val focusRingWidth = focusRingView.width.toFloat()
        val focusRingHeight = focusRingView.height.toFloat()
        val cameraPreviewBounds = Rect()
        cameraPreview.getGlobalVisibleRect(cameraPreviewBounds)

        // Centres the ring on the tap: an 80×80 ring at (500,600) goes to (460,560).
        focusRingView.x = x - (focusRingWidth / 2)
        focusRingView.y = y - (focusRingHeight / 2)

        val focusRingBounds = Rect()
        focusRingView.getGlobalVisibleRect(focusRingBounds)

        // A ring reaching past the preview's visible area is hidden instead of shown clipped.
        if (!cameraPreviewBounds.contains(focusRingBounds)) {
            focusRingView.visibility = View.INVISIBLE
            focusRingView.alpha = 0f
            return
        }

        focusRingView.visibility = View.VISIBLE
        focusRingView.alpha = 1f
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun takePicture() {
        // The sound plays before the null check, so it is heard even when no capture follows.
        shutterSound.play(MediaActionSound.SHUTTER_CLICK)
        val previewBitmap = cameraPreview.bitmap
        // With no preview frame, nothing is captured and the shutter stays enabled.
        if (previewBitmap == null) {
            Timber.w("PreviewBitmap was null")
            return
        }
        shutterButton.isEnabled = false
        onBitmapPreviewCaptured(previewBitmap)

        // The main executor makes the callbacks, and so the subclass hooks, run on the UI thread.
        cameraController?.takePicture(
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageCapturedCallback() {
                override fun onCaptureSuccess(image: ImageProxy) {
                    super.onCaptureSuccess(image)
                    // Bitmap and rotation are read before close, as the ImageProxy's buffers
                    // cannot be used once closed.
                    val uncompressedBitmap =
                        image.image?.toBitmap()
                    val rotationDegrees = image.imageInfo.rotationDegrees
                    image.close()
                    if (uncompressedBitmap == null) {
                        onCaptureFailed(Exception("Can't decode image into bitmap"))
                        return
                    }
                    onBitmapCaptured(uncompressedBitmap, rotationDegrees)
                }

                override fun onError(exception: ImageCaptureException) {
                    super.onError(exception)
                    onCaptureFailed(exception)
                }
            }
        )
    }

    fun saveToFile(
        file: File,
        uncompressedBitmap: Bitmap,
        rotationDegrees: Int,
        isPreview: Boolean = false
    ) {
        var fos: FileOutputStream? = null
        try {
            // If opening fails, e.g. with no parent directory, folders and file are created and
            // the open retried; a second failure is thrown to the caller.
            fos = FileOutputStream(file)
        } catch (e: Throwable) {
            Timber.w(e, "Couldn't open a FileOutputStream directly. Trying to create files/folders")
            file.parentFile?.mkdirs()
            file.createNewFile()
            fos = FileOutputStream(file)
        }

        execute(
            doAsync = {
                fos.use {
                    // Landscape input goes to 2048×1536, portrait or square to 1536×2048, without
                    // keeping the aspect: 4000×3000 becomes 2048×1536, while 1000×1000 is
                    // stretched to 1536×2048.
                    val out = if (uncompressedBitmap.width > uncompressedBitmap.height) {
                        Bitmap.createScaledBitmap(uncompressedBitmap, 2048, 1536, true)
                    } else {
                        Bitmap.createScaledBitmap(uncompressedBitmap, 1536, 2048, true)
                    }
                    // JPEG at quality 80; use closes the stream afterwards.
                    out.compress(Bitmap.CompressFormat.JPEG, 80, it)
                }
            },
            onSuccess = {
                ExifUtils.writeExifToFile(this@CameraxActivity, file, rotationDegrees)
                if (!isPreview) {
                    // Preview saves skip this hook, so they do not enable the shutter again.
                    onPictureFileSaved(file)
                }
            },
            onError = {
                onCaptureFailed(it)
            }

        )

    }

    fun setCameraAnalyser(analyser: ImageAnalysis.Analyzer) {
        // A fresh executor is made each call; the new analyser is installed before the old
        // executor is shut down, and capture stays enabled beside analysis.
        val executor = Executors.newSingleThreadExecutor()
        cameraController?.setImageAnalysisAnalyzer(executor, analyser)
        analyserExecutor?.shutdown()
        analyserExecutor = executor
        cameraController?.setEnabledUseCases(
            CameraController.IMAGE_CAPTURE or CameraController.IMAGE_ANALYSIS
        )
    }

    /**
     * Registered during construction, as the Activity Result API requires registration before the
     * activity starts.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            init()
        } else {
            // A denied permission ends the screen with RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    companion object
}
