/*
 * Text view component that shows a SectionTextItem by replacing its text on each setItem call.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.raltatia.cobalt.model.SectionTextItem

class SectionTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), ComponentView<SectionTextItem> {

    override fun setItem(item: SectionTextItem) {
        text = item.text
    }

}
