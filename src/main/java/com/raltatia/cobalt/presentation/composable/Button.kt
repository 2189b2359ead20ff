/*
 * Renders a button item as a full-width, padded primary or secondary button, picking the variant
 * from the item's type. The click handler is built once from the item, the optional actions and
 * the current context, and both variants share it. Any other type draws nothing and only logs a
 * warning.
 */
package com.raltatia.cobalt.presentation.composable

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.raltatia.cobalt.domain.ButtonActions
import com.raltatia.cobalt.model.ButtonItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.presentation.composable.internal.PrimaryButton
import com.raltatia.cobalt.presentation.composable.internal.SecondaryButton
import com.raltatia.cobalt.presentation.composable.internal.onButtonClick
import com.raltatia.cobalt.presentation.theme.Dimens
import com.raltatia.timber.Timber

@Composable
fun Button(
    modifier: Modifier = Modifier,
    item: ButtonItem,
    actions: ButtonActions? = null
) {
    val clickHandler = onButtonClick(
        item = item,
        actions = actions,
        context = LocalContext.current,
    )
    // An iconResId of 0 is treated as no resource, so null is passed down. For example, 0 becomes
    // null, and any nonzero id passes through unchanged.
    val iconResId = if (item.iconResId != 0) item.iconResId else null

    when (item.type) {
        ComponentItem.Type.BUTTON_PRIMARY -> {
            // The button is enabled unless item.enabled is explicitly false or the item is
            // loading. A null enabled with isLoading true still yields false.
            PrimaryButton(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(Dimens.Spacing.SIZE_200),
                enabled = (item.enabled ?: true) && !item.isLoading, // default to true if not set
                iconResId = iconResId,
                iconUrl = item.iconUrl,
                text = item.title,
                onClick = clickHandler,
            )
        }

        ComponentItem.Type.BUTTON_SECONDARY -> {
            SecondaryButton(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(Dimens.Spacing.SIZE_200),
                enabled = (item.enabled ?: true) && !item.isLoading, // default to true if not set
                iconResId = iconResId,
                iconUrl = item.iconUrl,
                text = item.title,
                onClick = clickHandler,
            )
        }

        else -> {
            Timber.w("Supposed to be a ButtonItem but type ${item.type} is not recognized")
        }
    }
}
