package com.syvafen.android.presentation.common.fields

import androidx.compose.runtime.Composable

/**
 * A Compose form field bound to one Field by its [name]. [Content] draws it; [value] is what the
 * form submits under [name] (FormState.data); [reset] puts it back to its starting value.
 */
abstract class FieldCompose<T>(val name: String) {

    abstract val value: T?

    abstract fun reset()

    @Composable
    abstract fun Content()
}
