/*
 * Shows a title, a subtitle and an optional icon from an inflated layout, reading all three from
 * the android:text, android:text2 and android:icon XML attributes at construction. Init calls the
 * same public setters that code uses later, so values set from code simply replace the XML ones.
 * The text setters only assign text, while setDrawable also switches the icon's visibility.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.support.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind

class TwoLinesTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // region Views

    private val iconView: ImageView by bind(android.R.id.icon)
    private val titleView: TextView by bind(android.R.id.text1)
    private val subtitleView: TextView by bind(android.R.id.text2)

    // endregion

    // region Initializer

    init {
        // Inflation comes first because the setters called below write into views from this
        // layout.
        inflate(context, R.layout.view_two_lines_text, this)
        context.obtainStyledAttributes(attrs, R.styleable.TwoLinesTextView, defStyleAttr, 0)
            .apply {
                // getText keeps styled text, and a missing attribute gives null, which leaves the
                // line empty.
                setTitle(getText(R.styleable.TwoLinesTextView_android_text))
                setSubtitle(getText(R.styleable.TwoLinesTextView_android_text2))
                // A missing icon attribute falls back to 0, which setDrawable treats as having no
                // icon.
                setDrawable(getResourceId(R.styleable.TwoLinesTextView_android_icon, 0))
            }.recycle()
    }

    // endregion

    // region Bindings

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setSubtitle(subtitle: CharSequence?) {
        subtitleView.text = subtitle
    }

    fun setDrawable(@DrawableRes drawable: Int) {
        // 0 is not a valid resource id, so it serves as the no-icon value: setDrawable(0) hides
        // the icon, and any other id shows the icon and sets its image.
        if (drawable == 0) {
            iconView.visibility = View.GONE
        } else {
            iconView.visibility = View.VISIBLE
            iconView.setImageResource(drawable)
        }
    }

    // endregion

}
