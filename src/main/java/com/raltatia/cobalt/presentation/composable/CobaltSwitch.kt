/*
 * A themed Material switch that holds its own checked state and passes each user toggle to an
 * optional callback. The thumb and track take the primary button background color when checked.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.theme.Dimens

/**
 * A null checked counts as false. The state is remembered without a key, so a different checked
 * value passed on a later recomposition leaves the shown position unchanged.
 */
@Composable
fun CobaltSwitch(
    modifier: Modifier = Modifier,
    paddingValues: PaddingValues = PaddingValues(all = Dimens.Spacing.SIZE_200),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    checked: Boolean? = false,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    // Local state, seeded once from [checked]
    val checkedState = remember { mutableStateOf(checked ?: false) }

    // The local state is set before the callback runs. The switch therefore flips even when
    // onCheckedChange is null, and the caller cannot stop a toggle.
    Switch(
        colors = SwitchDefaults.colors(
            checkedThumbColor = CobaltTheme.colors.buttonBackgroundPrimary,
            checkedTrackColor = CobaltTheme.colors.buttonBackgroundPrimary
        ),
        checked = checkedState.value,
        onCheckedChange = {
            checkedState.value = it
            onCheckedChange?.invoke(it)
        },
        modifier = modifier.padding(paddingValues),
        enabled = enabled,
        interactionSource = interactionSource
    )
}
