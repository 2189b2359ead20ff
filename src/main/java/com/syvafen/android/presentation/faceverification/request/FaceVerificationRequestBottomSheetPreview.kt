/*
 * Renders the request bottom sheet in the IDE preview with a sample name and no-op callbacks,
 * outside any theme wrapper.
 */
package com.syvafen.android.presentation.faceverification.request

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
private fun FaceVerificationRequestBottomSheetPreview() {
    FaceVerificationRequestBottomSheet(
        state = FaceVerificationRequestBottomSheetState("Robert"),
        onPrimaryButtonClick = {},
        onDismiss = {}
    )
}
