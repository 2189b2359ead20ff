/*
 * Material checkbox that takes its label and checked state from a CheckboxItem, with
 * R.attr.checkboxStyle as its default style.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet

import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.CheckboxItem
import com.google.android.material.checkbox.MaterialCheckBox

class CheckboxView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = R.attr.checkboxStyle,
) : MaterialCheckBox(context, attrs, style), ComponentView<CheckboxItem> {
    override fun setItem(item: CheckboxItem) {
        text = item.text
        // A null checked value counts as unchecked.
        isChecked = item.checked == true
    }
}
