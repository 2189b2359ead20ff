package com.syvafen.android.presentation.owner.car.unavailabilityedit.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.presentation.composable.internal.divider

/**
 * One section of the editor's stack: its content in a column with the stack's divider under it.
 */
@Composable
fun SectionContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = modifier.divider(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        content()
    }
}
