/*
 * Classic-view section heading styled through textViewSectionStyle with a minimum height from
 * resources. Its text comes from field.title only when onViewAdded runs.
 */
package com.syvafen.android.presentation.common.fields

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.form.Field

class SectionTitleFieldView(context: Context, override var field: Field?) :
    AppCompatTextView(context, null, R.attr.textViewSectionStyle), FieldView<String> {

    override var value: String? = null
    override var onValueChangeListener: ((FieldView<*>) -> Unit)? = null

    init {
        minHeight = resources.getDimensionPixelSize(R.dimen.min_height_section)
    }

    override fun onViewAdded() {
        text = field?.title
    }

    /**
     * Returns null, so a heading adds no answer to the form response regardless of its title.
     */
    override fun getResponse(): Any? = null

    override fun isValid(): Boolean {
        // Valid if the value is neither null nor empty
        return value.isNullOrEmpty().not()
    }
}
