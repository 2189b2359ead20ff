/*
 * Fills the available space and centres a circular progress indicator in the theme's secondary
 * fill colour. The "LOADER" test tag lets UI tests find it.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.raltatia.cobalt.presentation.theme.CobaltTheme

@Composable
fun Loader() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("LOADER"),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = CobaltTheme.colors.fillSecondary
        )
    }
}
