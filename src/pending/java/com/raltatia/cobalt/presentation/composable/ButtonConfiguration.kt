package com.raltatia.cobalt.presentation.composable

/**
 * Configuration data class for buttons.
 *
 * @property title Title for the button.
 * @property iconResId Resource ID for the button icon. `null` indicate, the button doesn't have a leading icon.
 * @property iconUrl URL for the button icon. `null` indicate, the button doesn't have a leading icon.
 * @property enabled A boolean that represents if the button is enabled or not.
 * @property onClick Lambda function representing the action to perform when the button is clicked.
 */
public class ButtonConfiguration(
    public val title: String,
    public val iconResId: Int?,
    public val iconUrl: String?,
    public val enabled: Boolean,
    public val onClick: () -> Unit,
)
