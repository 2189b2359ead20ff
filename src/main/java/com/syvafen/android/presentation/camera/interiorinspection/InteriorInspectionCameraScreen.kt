/*
 * Shows the camera capture screen for one inspection step and picks one of two layouts from the
 * screen's shape. The public composable reads the screen size, remembers a Camera and a shutter
 * flag, and builds one capture callback that both layouts share. Pressing capture turns the
 * shutter off until the camera reports a saved file or an error, then turns it back on. The saved
 * file goes to onPictureFileSaved. The private layouts differ only in whether the instruction bar
 * overlays the preview or sits above it.
 */
package com.syvafen.android.presentation.camera.interiorinspection

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.syvafen.android.presentation.camera.exteriorinspection.ExteriorInspectionStepConfig
import com.syvafen.android.presentation.camera.screens.BottomBarCapture
import com.syvafen.android.presentation.camera.screens.Camera
import com.syvafen.android.presentation.camera.screens.TopBarInstruction
import com.syvafen.android.presentation.camera.screens.computeTopBarMaxHeight
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import java.io.File

@Composable
fun InspectionCameraScreen(
    step: ExteriorInspectionStepConfig,
    onPictureFileSaved: (File) -> Unit,
) {

    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp.dp
    val screenWidthDp = configuration.screenWidthDp.dp
    // The ratio is height over width in dp. For example, 800 by 400 gives 2.0, which passes the
    // 1.7 test below, so the stacked layout is used unless the top bar is short.
    val screenRatio = screenHeightDp.value / screenWidthDp.value
    val topBarMaxHeight = computeTopBarMaxHeight(screenHeightDp, screenWidthDp)
    // Starts true and is reset in both onFileSaved and onError, so a second capture can't start
    // while one is in progress. If neither callback runs, the shutter stays off.
    var shutterEnabled by remember { mutableStateOf(true) }
    val ctx = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Remembering the Camera keeps the same instance across recompositions, so the preview and
    // takePicture share one camera.
    val camera by remember { mutableStateOf(Camera()) }
    val systemUiController = rememberSystemUiController()
    // This runs on every recomposition. It hides the status bar and paints the navigation bar
    // black while this screen is shown.
    systemUiController.isStatusBarVisible = false
    systemUiController.setNavigationBarColor(Color.Black)

    // Each capture writes to step.file. The bitmap callback only logs, and the saved file reaches
    // the caller through onFileSaved.
    val onCaptureClick = {
        shutterEnabled = false
        camera.takePicture(ctx,
            coroutineScope = coroutineScope,
            file = step.file,
            onBitmapCaptured = { _, orientation ->
                Timber.i("Bitmap captured $orientation")
            },
            onFileSaved = { _, orientation, file ->
                onPictureFileSaved(file)
                shutterEnabled = true
                Timber.i("File $file saved $orientation")
            },
            onError = { throwable: Throwable ->
                Timber.e(throwable, "Picture capture failed")
                Toast.makeText(ctx, "Picture not taken", Toast.LENGTH_SHORT).show()
                shutterEnabled = true
            }
        )
    }

    // On small screen ratios or short top bars, the instructions are overlaid on the camera preview
    if (screenRatio < 1.7f || topBarMaxHeight < Dimens.Grid.SIZE_600) {
        // Used when the screen is not much taller than it is wide, or when the computed bar would
        // be shorter than SIZE_600.
        SmallRatioInteriorInspectionCameraScreen(
            exampleImageResId = step.exampleResId,
            inspectionAngleInstructionResId = step.angleResId,
            shutterEnabled = shutterEnabled,
            camera = camera,
            onCaptureClick = onCaptureClick
        )
    } else {
        // The named arguments make this call go to the private overload, not back to the public
        // function.
        InspectionCameraScreen(
            exampleImageResId = step.exampleResId,
            inspectionAngleInstructionResId = step.angleResId,
            topBarMaxHeight = topBarMaxHeight,
            shutterEnabled = shutterEnabled,
            camera = camera,
            onCaptureClick = onCaptureClick
        )
    }
}

@Composable
private fun SmallRatioInteriorInspectionCameraScreen(
    exampleImageResId: Int?,
    inspectionAngleInstructionResId: Int?,
    shutterEnabled: Boolean,
    camera: Camera,
    onCaptureClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A Box draws later children over earlier ones, so the instruction bar covers the top of
        // the preview. Its height is the fixed SIZE_800, not the computed topBarMaxHeight.
        Box(Modifier) {
            camera.CameraPreview()
            TopBarInstruction(
                Modifier.height(Dimens.Grid.SIZE_800),
                exampleResId = exampleImageResId,
                angleResId = inspectionAngleInstructionResId,
            )
        }
        BottomBarCapture(
            enabled = shutterEnabled,
            onCaptureClick = onCaptureClick
        )
    }
}

@Composable
private fun InspectionCameraScreen(
    exampleImageResId: Int?,
    inspectionAngleInstructionResId: Int?,
    topBarMaxHeight: Dp,
    shutterEnabled: Boolean,
    camera: Camera,
    onCaptureClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The bar takes the computed height on a black background. The preview and the capture bar
        // follow below it in column order.
        TopBarInstruction(
            Modifier
                .height(topBarMaxHeight)
                .background(Color.Black),
            exampleResId = exampleImageResId,
            angleResId = inspectionAngleInstructionResId,
        )
        camera.CameraPreview()
        BottomBarCapture(
            enabled = shutterEnabled,
            onCaptureClick = onCaptureClick
        )
    }
}
