/*
 * Shows one block of text from an inflated layout: the text comes first from the android:text XML
 * attribute and is replaced later by a NoteItem's text through bindItem.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.items.NoteItem
import com.raltatia.cobalt.presentation.view.ext.bind

class NoteView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val textView: TextView by bind(android.R.id.text1)

    init {
        // Inflate runs first so the layout holding the text1 view is in place before the styled
        // text is written to it below.
        inflate(context, R.layout.view_note, this)
        context.obtainStyledAttributes(attrs,
                R.styleable.NoteView, defStyleAttr, 0)
                .apply {
                    // getString gives null when android:text is not set in XML, which leaves the
                    // view empty.
                    textView.text = getString(R.styleable.NoteView_android_text)
                }.recycle()
    }

    fun bindItem(item: NoteItem) {
        // Overrides any text taken from XML.
        textView.text = item.text
    }

}
