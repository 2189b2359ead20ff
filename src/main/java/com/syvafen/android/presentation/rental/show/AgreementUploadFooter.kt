package com.syvafen.android.presentation.rental.show

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.syvafen.android.presentation.rental.agreement.AgreementUploadWatcher
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * The footer that follows the upload of a check-in or check-out (AgreementUploadWatcher's state):
 * nothing while it is hidden; else its first line (uploading, sent or failed), the upload's
 * progress while it uploads, its second line, and, where [hasButton] and the state shows one, its
 * button (retry after a failure), which calls [onButtonClick].
 */
@Composable
fun AgreementUploadFooter(
    uploadUiState: AgreementUploadWatcher.UploadUiState,
    hasButton: Boolean,
    onButtonClick: () -> Unit = {}
) {
    if (!uploadUiState.isVisible) return
    val isError = uploadUiState.state is AgreementUploadWatcher.UploadState.Error
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.Spacing.SIZE_200, vertical = Dimens.Spacing.SIZE_100)) {
        uploadUiState.firstLineResId?.let { resId ->
            Text(
                text = stringResource(resId),
                style = CobaltTheme.typography.bodyMedium,
                color = if (isError) CobaltTheme.colors.textError else CobaltTheme.colors.textSubdued
            )
        }
        val progress = uploadUiState.progressPercent
        if (uploadUiState.state is AgreementUploadWatcher.UploadState.Uploading && progress != null) {
            LinearProgressIndicator(
                progress = progress,
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.Spacing.SIZE_100)
            )
        }
        uploadUiState.secondLineResId?.let { resId ->
            Text(
                text = stringResource(resId),
                style = CobaltTheme.typography.bodySmall,
                color = CobaltTheme.colors.textSubdued
            )
        }
        val buttonText = uploadUiState.buttonState.text
        if (hasButton && uploadUiState.buttonState.isVisible && buttonText != null) {
            PrimaryButton(
                modifier = Modifier.fillMaxWidth().padding(top = Dimens.Spacing.SIZE_100),
                text = stringResource(buttonText),
                onClick = onButtonClick
            )
        }
    }
}
