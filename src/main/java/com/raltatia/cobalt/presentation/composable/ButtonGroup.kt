package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.model.ButtonGroupItem
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.composable.internal.onButtonClick
import com.raltatia.cobalt.presentation.theme.Dimens
import android.content.Context

/**
 * Renders a pair of buttons according to provided configurations and orientation.
 *
 * The first button is considered the primary button and the second is considered secondary.
 *
 * @param primaryButtonConfiguration Configurations for the first group button.
 * @param secondaryButtonConfiguration Configurations for the second group button.
 * @param modifier An optional [Modifier] to be applied to arrange this Composable.
 * @param orientation Defines the button orientation. Default value is vertical.
 * @param values Defines the padding values for the button group, will be applied to all directions.
 * Default value is [Dimens.Spacing.SIZE_200].
 */
@Composable
public fun ButtonGroup(
    modifier: Modifier = Modifier,
    primaryButtonConfiguration: ButtonConfiguration,
    secondaryButtonConfiguration: ButtonConfiguration,
    orientation: ButtonGroupItem.Orientation = ButtonGroupItem.Orientation.VERTICAL,
    values: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200)
) {

    val spaceBetweenButtons = Dimens.Spacing.SIZE_100

    // Both branches pad with the same values and separate the buttons by the same
    // spaceBetweenButtons gap. Only the axis and the child order differ.
    when (orientation) {
        ButtonGroupItem.Orientation.VERTICAL -> {
            Column(
                modifier = modifier.padding(values),
                verticalArrangement = Arrangement.spacedBy(spaceBetweenButtons),
                horizontalAlignment = Alignment.Start,
            ) {
                // The primary button is emitted first, so it sits on top. Each button fills the
                // full width left after padding.
                PrimaryButton(
                    modifier = Modifier.fillMaxWidth(),
                    configuration = primaryButtonConfiguration
                )
                SecondaryButton(
                    modifier = Modifier.fillMaxWidth(),
                    configuration = secondaryButtonConfiguration
                )
            }
        }

        ButtonGroupItem.Orientation.HORIZONTAL -> {
            // Top alignment keeps the buttons' top edges level when one wraps to more lines than
            // the other.
            Row(
                modifier = modifier.padding(values),
                horizontalArrangement = Arrangement.spacedBy(spaceBetweenButtons),
                verticalAlignment = Alignment.Top,
            ) {
                // The secondary button is emitted before the primary one, so the primary ends up
                // at the end of the row. This is the reverse of the vertical order. Swapping these
                // calls moves the primary button to the start.
                SecondaryButton(
                    modifier = Modifier.weight(1f),
                    configuration = secondaryButtonConfiguration
                )
                PrimaryButton(
                    modifier = Modifier.weight(1f),
                    configuration = primaryButtonConfiguration
                )
            }
        }
    }
}

/**
 * Renders a pair of buttons according to provided data models and orientation.
 *
 * The first button is considered the primary button and the second is considered secondary.
 *
 * @param item the data model holding information for buttons in group and optional orientation.
 * @param actions optional [ButtonActions] to expose element interactions with ability to override
 * default behaviour.
 * @param modifier An optional [Modifier] to be applied to arrange this Composable.
 * @param values Defines the padding values for the button group, will be applied to all directions.
 * Default value is [Dimens.Spacing.SIZE_200].
 */
@Composable
public fun ButtonGroup(
    modifier: Modifier = Modifier,
    item: ButtonGroupItem,
    actions: ButtonActions? = null,
    values: PaddingValues = PaddingValues(Dimens.Spacing.SIZE_200)
) {

    // LocalContext can only be read during composition. It is captured here so the click lambdas
    // can use it later, when a click happens outside composition.
    val context = LocalContext.current

    // Converting an item requires a non-null title, or the conversion throws. A null enabled value
    // is treated as true.
    val primaryButtonConfiguration = item.primaryButton.toButtonConfiguration(
        actions = actions,
        context = context
    )
    val secondaryButtonConfiguration = item.secondaryButton.toButtonConfiguration(
        actions = actions,
        context = context
    )

    // A missing orientation falls back to VERTICAL, the same default the configuration-based
    // overload uses.
    val orientationEnum = item.orientation ?: ButtonGroupItem.Orientation.VERTICAL

    // This delegates to the configuration-based overload, passing modifier and padding through
    // unchanged.
    ButtonGroup(
        modifier = modifier,
        primaryButtonConfiguration = primaryButtonConfiguration,
        secondaryButtonConfiguration = secondaryButtonConfiguration,
        orientation = orientationEnum,
        values = values,
    )
}

/**
 * A production ready button corresponding to the first button in a [ButtonGroup].
 *
 * @param modifier An optional [Modifier] to be applied to arrange this Composable.
 * @param configuration, the [ButtonConfiguration] containing all necessary information to populate
 * the button.
 */
@Composable
private fun PrimaryButton(
    modifier: Modifier,
    configuration: ButtonConfiguration
) {
    // This call has extra named parameters, so it resolves to the imported internal PrimaryButton,
    // not to this private overload. It does not recurse. A null icon id or URL is forwarded as is.
    PrimaryButton(
        modifier = modifier,
        enabled = configuration.enabled,
        iconResId = configuration.iconResId,
        iconUrl = configuration.iconUrl,
        text = configuration.title,
        onClick = configuration.onClick,
    )
}

/**
 * A production ready button corresponding to the second button in a [ButtonGroup].
 *
 * @param modifier An optional [Modifier] to be applied to arrange this Composable.
 * @param configuration, the [ButtonConfiguration] containing all necessary information to populate
 * the button.
 */
@Composable
private fun SecondaryButton(
    modifier: Modifier,
    configuration: ButtonConfiguration
) {
    // As above, this resolves to the imported internal SecondaryButton because of its parameter
    // list.
    SecondaryButton(
        modifier = modifier,
        enabled = configuration.enabled,
        iconResId = configuration.iconResId,
        iconUrl = configuration.iconUrl,
        text = configuration.title,
        onClick = configuration.onClick,
    )
}

/**
 * Transforms extracted data from a [ButtonItem] into a [ButtonConfiguration] object, integrating
 * optional [ButtonActions] into the configuration's onClick property. The onClick property in the
 * configuration will ensure the correct action is executed when the UI element is clicked,
 * adhering to the priority order of [ButtonActions] otherwise defaulting to the deeplink behaviour.
 *
 * @param actions Optional [ButtonActions] to include additional, configurable click behaviors.
 * Remains optional to avoid forcing all required actions for every instance of the UI element.
 * @param context The context used for any necessary operations within the click actions handling,
 * such as starting intents for deeplink behaviour.
 *
 * @return A fully configured [ButtonConfiguration] instance with all properties from the receiver
 * item, including the title, icon resource ID, icon URL, enabled status, and the onClick lambda.
 * This lambda is enriched with either/or custom actions from [ButtonActions] or the default
 * deeplink handling to facilitate advanced UI element interactions.
 */
@Composable
private fun ButtonItem.toButtonConfiguration(
    actions: ButtonActions?,
    context: Context
) = ButtonConfiguration(
    title = this.title!!,
    iconResId = this.iconResId,
    iconUrl = this.iconUrl,
    enabled = this.enabled ?: true,
    onClick = onButtonClick(
        item = this,
        actions = actions,
        context = context,
    )
)

// Provides a consistent interface for button configuration and interaction
// across Cobalt Group Buttons' components.
// Ideally, this class should not be exposed as Public.
data class ButtonConfiguration(
    val title: String,
    val iconResId: Int? = null,
    val iconUrl: String? = null,
    val enabled: Boolean = true,
    val onClick: () -> Unit
)
