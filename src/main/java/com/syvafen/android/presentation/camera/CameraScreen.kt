/*
 * Runs a step-by-step photo capture flow in which each step's picture is saved to that step's
 * file. The step index moves on only after a successful save, and once the last picture is stored
 * the caller gets the plate recognition result. The on-screen button and the volume keys share one
 * shutter flag, which blocks a second capture while one is in progress. When a plate number is
 * given, a text analyser is attached to the camera, and a light-sensor listener turns on the torch
 * in the dark. Screen shape chooses between two layouts, each with an instruction bar, a live
 * preview with an optional overlay, and a capture bar.
 */
package com.syvafen.android.presentation.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zalnorex.voiturelib.R
import com.syvafen.android.presentation.camera.exteriorinspection.CarPlateSquare
import com.syvafen.android.presentation.camera.exteriorinspection.InspectionStepConfig
import com.syvafen.android.presentation.camera.exteriorinspection.TextCameraAnalyser
import com.syvafen.android.presentation.camera.screens.BottomBarCapture
import com.syvafen.android.presentation.camera.screens.Camera
import com.syvafen.android.presentation.camera.screens.TopBarInstruction
import com.syvafen.android.presentation.camera.screens.computeTopBarMaxHeight
import com.syvafen.android.utils.PlateRecognizer
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Reads steps[0] on first composition, so steps must not be empty. onAllPicturesTaken receives
 * null whenever no non-blank plate number was given, because no analyser exists in that case.
 */
@Composable
fun CameraScreen(
    steps: List<InspectionStepConfig>,
    plateNumber: String? = null,
    topInstructionTitle: String? = null,
    @DrawableRes topInstructionDrawableResId: Int? = null,
    onAllPicturesTaken: (PlateRecognizer.Result?) -> Unit,
) {

    val configuration = LocalConfiguration.current

    val screenHeight = configuration.screenHeightDp
    val screenWidth = configuration.screenWidthDp

    // Height over width in dp: a 592x360 screen gives 1.64, so it is small, while 780x360 gives
    // 2.17, so it is not.
    val isSmallRatio = screenHeight.toFloat() / screenWidth.toFloat() < 1.7f

    val topBarMaxHeight = computeTopBarMaxHeight(
        screenHeight.dp,
        screenWidth.dp,
    )

    // Cleared when a capture starts and set again by both the success and the failure callback, so
    // only one capture can be in flight at a time.
    val shutterEnabled = remember { mutableStateOf(true) }
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembered, so recomposition keeps the same Camera instance that the analyser, the torch and
    // the preview all use.
    val camera = remember { mutableStateOf(Camera()) }
    val systemUiController = rememberSystemUiController()
    // Runs on every recomposition, not only once: it hides the status bar and keeps the navigation
    // bar black.
    systemUiController.isStatusBarVisible = false
    systemUiController.setNavigationBarColor(
        color = Color.Black
    )
    val carPlateAnalyser = remember { mutableStateOf<TextCameraAnalyser?>(null) }

    // Skipped in inspection mode, such as IDE previews, so no sensor or analyser setup runs there.
    if (!LocalInspectionMode.current) {

        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Keyed on Unit, so this runs once when the screen enters composition and a later change
        // to plateNumber does not create a new analyser. onDispose removes the light listener when
        // the screen leaves.
        DisposableEffect(Unit) {
            // A null or blank plate leaves carPlateAnalyser null, so the final callback gets null.
            if (!plateNumber.isNullOrBlank()) {
                carPlateAnalyser.value = TextCameraAnalyser(plateNumber)
                camera.value.setAnalyzer(carPlateAnalyser.value!!)
            }

            val lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)

            // Turns the torch on when the ambient light is low
            val lightListener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent?) {
                    // For TYPE_LIGHT, values[0] is the ambient level in lux, and readings below 10
                    // count as dark. Nothing in this listener turns the torch off again, so once
                    // it is on it stays on.
                    if (
                        event != null &&
                        event.values != null &&
                        event.values[0] < 10
                    ) {
                        camera.value.enableTorch(true)
                    }
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
                    /* DO NOTHING */
                }
            }
            // SENSOR_DELAY_UI asks for updates at a rate suited to the user interface, which is
            // frequent enough to react to lighting changes.
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_UI)

            onDispose {
                sensorManager.unregisterListener(lightListener)
            }
        }
    }

    // rememberSaveable keeps the current step when the activity is recreated, for example on
    // rotation, so capture resumes at the same step.
    val currentStepIndex = rememberSaveable { mutableStateOf(0) }

    // Recomputed whenever currentStepIndex changes, which gives the file and the drawables for the
    // step now shown.
    val currentStep = remember { derivedStateOf { steps[currentStepIndex.value] } }

    // Flow with 3 steps: index 0 saves and moves to 1, index 1 saves and moves to 2, and index 2
    // equals size - 1, so onAllPicturesTaken fires and the index stays at 2.
    val onCaptureClick = {
        shutterEnabled.value = false
        camera.value.takePicture(
            context,
            coroutineScope, currentStep.value.file,
            { _, rotationDegrees -> Timber.i("Bitmap captured rotationDegrees=$rotationDegrees") },
            { _, rotationDegrees, file ->
                shutterEnabled.value = true
                // The captured bitmap in the previous callback is only logged. This callback runs
                // once the file is written, and only this one decides whether the flow moves on.
                Timber.i("File $file saved rotationDegrees=$rotationDegrees")
                if (currentStepIndex.value == steps.size - 1) {
                    onAllPicturesTaken(carPlateAnalyser.value?.computeFinalResult())
                } else {
                    currentStepIndex.value += 1
                }
            },
            { throwable ->
                Timber.e(throwable, "Picture capture failed")
                // On failure the index does not change, so the user retakes the same step once the
                // shutter is enabled again.
                Toast.makeText(context, "Picture not taken", Toast.LENGTH_SHORT).show()
                shutterEnabled.value = true
            })
    }

    // The Box must hold focus to receive key events, so this requester is attached to it and asked
    // for focus below.
    val requester = remember { FocusRequester() }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .onKeyEvent {
                val keyCode = it.key
                when {
                    (keyCode == Key.VolumeUp || keyCode == Key.VolumeDown) -> {
                        // Key-up events and auto-repeats from a held key are consumed without
                        // action, so one press of a volume key captures exactly once. Returning
                        // true also keeps the system from changing the volume.
                        if (it.nativeKeyEvent.repeatCount > 0 || it.type != KeyEventType.KeyDown) {
                            // Ignore long presses
                            return@onKeyEvent true
                        }
                        // Uses the same gate as the on-screen button, so a key press during a
                        // capture does nothing.
                        if (shutterEnabled.value) onCaptureClick()
                        return@onKeyEvent true
                    }
                }
                // Keys other than the volume keys pass through unhandled.
                return@onKeyEvent false
            }
            .focusRequester(requester)
            .focusable()
    ) {
        // The compact layout is used when the screen is short for its width or when the computed
        // top-bar height would be under Dimens.Grid.SIZE_600.
        if (isSmallRatio || topBarMaxHeight < Dimens.Grid.SIZE_600) {
            SmallRatioInspectionCameraScreen(
                exampleResId = currentStep.value.exampleResId,
                angleResId = currentStep.value.angleResId,
                overlayResId = currentStep.value.overlayResId,
                topInstructionDrawableResId = topInstructionDrawableResId,
                topInstructionTitle = topInstructionTitle,
                plateNumber = plateNumber,
                shutterEnabled = shutterEnabled.value,
                camera = camera.value,
                onCaptureClick = onCaptureClick
            )
        } else {
            CameraScreen(
                exampleResId = currentStep.value.exampleResId,
                angleResId = currentStep.value.angleResId,
                overlayResId = currentStep.value.overlayResId,
                topInstructionDrawableResId = topInstructionDrawableResId,
                topInstructionTitle = topInstructionTitle,
                plateNumber = plateNumber,
                topBarMaxHeight = topBarMaxHeight,
                shutterEnabled = shutterEnabled.value,
                camera = camera.value,
                onCaptureClick = onCaptureClick
            )
        }
    }

    // Runs after the Box has been composed with the requester attached, so requestFocus has a
    // target.
    LaunchedEffect(requester) {
        requester.requestFocus()
    }
}

/**
 * Standard layout: an instruction bar of height topBarMaxHeight sits above the preview and the
 * capture bar sits below it, so the three never overlap.
 */
@Composable
private fun CameraScreen(
    @DrawableRes exampleResId: Int?,
    @DrawableRes angleResId: Int?,
    @DrawableRes overlayResId: Int?,
    @DrawableRes topInstructionDrawableResId: Int?,
    topInstructionTitle: String?,
    plateNumber: String?,
    topBarMaxHeight: Dp,
    shutterEnabled: Boolean,
    camera: Camera,
    onCaptureClick: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopBarInstruction(
            modifier = Modifier
                .height(topBarMaxHeight)
                .background(Color.Black),
            exampleResId,
            angleResId,
            topInstructionDrawableResId,
            topInstructionTitle
        )
        Box(
            Modifier,
            contentAlignment = Alignment.Center
        ) {
            camera.CameraPreview()
            if (overlayResId != null) {
                Box(
                    modifier = Modifier,
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(id = overlayResId),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.Center)
                    )
                    // The plate square is drawn only over the camera_car_frame_1 overlay and only
                    // when a plate number exists, placed at the bottom of that frame.
                    if (overlayResId == R.drawable.camera_car_frame_1 && plateNumber != null) {
                        CarPlateSquare(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = Dimens.Spacing.SIZE_200),
                            carPlate = plateNumber
                        )
                    }
                }
            }
        }
        BottomBarCapture(enabled = shutterEnabled, onCaptureClick = onCaptureClick)
    }
}

/**
 * Compact layout: the preview fills the top Box and the instruction bar, fixed at
 * Dimens.Grid.SIZE_600, is drawn over the preview instead of taking space above it. The overlay
 * follows the bar in the same column.
 */
@Composable
private fun SmallRatioInspectionCameraScreen(
    @DrawableRes exampleResId: Int?,
    @DrawableRes angleResId: Int?,
    @DrawableRes overlayResId: Int?,
    @DrawableRes topInstructionDrawableResId: Int?,
    topInstructionTitle: String?,
    plateNumber: String?,
    shutterEnabled: Boolean,
    camera: Camera,
    onCaptureClick: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopCenter
        ) {
            camera.CameraPreview()
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopBarInstruction(
                    modifier = Modifier.height(Dimens.Grid.SIZE_600),
                    exampleResId,
                    angleResId,
                    topInstructionDrawableResId,
                    topInstructionTitle
                )
                if (overlayResId != null) {
                    Box(
                        modifier = Modifier,
                        contentAlignment = Alignment.TopStart
                    ) {
                        Image(
                            painter = painterResource(id = overlayResId),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.Center)
                        )
                        // Same rule as the standard layout: the plate square appears only with
                        // camera_car_frame_1 and a non-null plate.
                        if (overlayResId == R.drawable.camera_car_frame_1 && plateNumber != null) {
                            CarPlateSquare(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(bottom = Dimens.Spacing.SIZE_200),
                                carPlate = plateNumber
                            )
                        }
                    }
                }
            }
        }
        // The capture bar stays below the preview area, outside the overlaid Box, so it is never
        // covered by the preview.
        BottomBarCapture(enabled = shutterEnabled, onCaptureClick = onCaptureClick)
    }
}
