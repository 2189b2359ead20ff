/*
 * Renders a modal bottom sheet holding a header with an illustration, two icon rows whose texts
 * are formatted with the state's userName, and a full-width primary button. The sheet opens fully
 * expanded and never stops half-way. An effect watches its settled value and calls onDismiss once
 * it becomes Hidden, so swiping it away or tapping outside reaches the caller. The button only
 * forwards clicks to onPrimaryButtonClick and does not close the sheet itself.
 */
package com.syvafen.android.presentation.faceverification.request

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue.Expanded
import androidx.compose.material.ModalBottomSheetValue.HalfExpanded
import androidx.compose.material.ModalBottomSheetValue.Hidden
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.composable.Basic
import com.raltatia.cobalt.presentation.composable.Header
import com.raltatia.cobalt.presentation.composable.internal.IconConfiguration
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.Dimens

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FaceVerificationRequestBottomSheet(
    state: FaceVerificationRequestBottomSheetState,
    onPrimaryButtonClick: () -> Unit,
    onDismiss: () -> Unit,
) {

    // Starting at Expanded shows the sheet on first composition, and skipHalfExpanded limits its
    // settled values to Expanded and Hidden.
    val sheetState = rememberModalBottomSheetState(
        initialValue = Expanded,
        skipHalfExpanded = true
    )

    // Keyed on currentValue, so the effect restarts at each settled change. The first run sees
    // Expanded and does nothing, and onDismiss fires only after a move to Hidden.
    LaunchedEffect(sheetState.currentValue) {
        when (sheetState.currentValue) {
            Expanded -> Unit // Do nothing for now
            HalfExpanded -> Unit // Will never happen
            Hidden -> onDismiss()
        }
    }

    // The transparent scrim leaves whatever lies behind undimmed, and the empty content means this
    // layout draws only the sheet.
    ModalBottomSheetLayout(
        sheetState = sheetState,
        scrimColor = Color.Transparent,
        sheetContent = {
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Header(
                    title = stringResource(R.string.face_verification_bottomsheet_title),
                    illustrationResId = R.drawable.il_cobalt_hand_checking_phone
                )
                Basic(
                    title = stringResource(
                        R.string.face_verification_bottomsheet_main_driver_info,
                        state.userName
                    ), icon = IconConfiguration(R.drawable.ic_cobalt_key_connect)
                )
                // Both rows take userName as their format argument, even though their string
                // resources differ.
                Basic(
                    title = stringResource(
                        R.string.face_verification_bottomsheet_cancel_fees_info,
                        state.userName
                    ),
                    icon = IconConfiguration(R.drawable.ic_cobalt_incident)
                )
                // Clicking leaves the sheet expanded, so hiding it after the action is up to the
                // caller.
                PrimaryButton(
                    text = stringResource(R.string.face_verification_bottomsheet_action),
                    onClick = onPrimaryButtonClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(Dimens.Spacing.SIZE_200)
                )
            }
        },
        content = { }
    )

}
