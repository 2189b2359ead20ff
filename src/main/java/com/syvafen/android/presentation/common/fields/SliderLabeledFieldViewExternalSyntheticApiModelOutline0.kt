/*
 * An empty internal class that declares no members or behaviour.
 */
package com.syvafen.android.presentation.common.fields

internal class SliderLabeledFieldViewExternalSyntheticApiModelOutline0 {
}
