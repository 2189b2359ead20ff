/*
 * Models toolbar menu items as a sealed hierarchy whose sub-interfaces mark placement: shown if
 * there is room, always shown, or never shown. Icon-bearing kinds add an optional drawable and
 * content description, and the Impl data classes simply hold these values. SearchMenuItem is an
 * always-shown item with its own composable content. A click reports the toggled active flag
 * through onActiveChange. Its content draws a single-line search field that forwards edits to
 * onQueryChange and the keyboard search action to onSearch.
 */
package com.raltatia.cobalt.presentation.composable.internal

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction

import com.raltatia.cobalt.R
import com.raltatia.cobalt.presentation.theme.CobaltTheme

/**
 * Every item exposes only a title and a click callback; the nested interfaces add placement and
 * icon data on top.
 */
sealed interface ActionMenuItem {
    val title: String
    val onClick: () -> Unit

    interface ShowIfRoomIconableMenuItem : IconableMenuItem

    interface AlwaysShowIconableMenuItem : IconableMenuItem
    interface IconableMenuItem : ActionMenuItem {
        /**
         * The annotation targets the getter because the property is abstract here; the
         * implementations below default it to null.
         */
        @get:DrawableRes
        val iconResId: Int?
        val contentDescription: String?
        override val title: String
        override val onClick: () -> Unit

        data class ImplShowIfRoom(
            @DrawableRes
            override val iconResId: Int? = null,
            override val contentDescription: String? = null,
            override val title: String,
            override val onClick: () -> Unit,
        ) : ShowIfRoomIconableMenuItem

        /**
         * Unlike ImplShowIfRoom, the title is optional here and defaults to an empty string.
         */
        data class ImplAlwaysShow(
            @DrawableRes
            override val iconResId: Int? = null,
            override val contentDescription: String? = null,
            override val title: String = "",
            override val onClick: () -> Unit,
        ) : AlwaysShowIconableMenuItem
    }

    /**
     * Never-shown items carry no icon fields, only the title and callback inherited from
     * ActionMenuItem.
     */
    interface NeverShowIconableMenuItem : ActionMenuItem

    data class ImplNeverShow(
        override val title: String,
        override val onClick: () -> Unit,
    ) : NeverShowIconableMenuItem

    /**
     * Adds an active flag and a composable body, so an always-shown item can carry its own UI
     * beside its state.
     */
    interface ExpendableIconableMenuItem : AlwaysShowIconableMenuItem {
        val active: Boolean
        val content: @Composable () -> Unit
    }

    data class SearchMenuItem(
        override val title: String,
        override val contentDescription: String?,
        override val active: Boolean = false,
        val placeholder: String,
        val onQueryChange: ((String) -> Unit)? = null,
        val onSearch: ((String) -> Unit)? = null,
        val onActiveChange: (Boolean) -> Unit,
    ) : ExpendableIconableMenuItem {
        /**
         * Fixed to the search icon, narrowing the inherited nullable type to a non-null Int.
         */
        override val iconResId: Int = R.drawable.ic_cobalt_search

        /**
         * The item never mutates itself: with active = false a click calls onActiveChange(true),
         * and the caller must supply a new item carrying the updated flag.
         */
        override val onClick: () -> Unit = { onActiveChange(!active) }
        /**
         * The query lives in remembered state local to this content, starting empty and not seeded
         * from any field. The trailing SideEffect requests focus after every successful
         * recomposition, not only the first.
         */
        override val content: @Composable () -> Unit = {
            val query = remember { mutableStateOf("") }
            val focusRequester = remember { FocusRequester() }
            val searchMenuItem = this@SearchMenuItem
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the field all width left after the clear button, and the Box
                // lets the placeholder overlay the field.
                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Each edit updates the local query before notifying onQueryChange, so the IME
                    // search action later reads the latest text.
                    BasicTextField(
                        value = query.value,
                        onValueChange = {
                            query.value = it
                            searchMenuItem.onQueryChange?.invoke(it)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusRequester),
                        textStyle = CobaltTheme.typography.bodyMedium,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = {
                            searchMenuItem.onSearch?.invoke(query.value)
                        }),
                        singleLine = true,
                    )
                    // BasicTextField has no placeholder slot, so hint text is drawn over it only
                    // while the query is empty.
                    if (query.value.isEmpty()) {
                        Text(
                            text = placeholder,
                            modifier = Modifier.fillMaxWidth(),
                            color = CobaltTheme.colors.textSubdued,
                            style = CobaltTheme.typography.bodyMedium,
                        )
                    }
                }
                // Clearing resets the local query and reports an empty string to onQueryChange;
                // onSearch is not called.
                IconButton(
                    onClick = {
                        query.value = ""
                        searchMenuItem.onQueryChange?.invoke("")
                    },
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_cobalt_clear),
                        contentDescription = "Clear search",
                    )
                }
            }

            SideEffect { focusRequester.requestFocus() }
        }
    }
}
