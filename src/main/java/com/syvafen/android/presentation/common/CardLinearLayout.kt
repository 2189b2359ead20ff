/*
 * A LinearLayoutCompat for cards that hides the divider under a title child and above a footer
 * child, according to XML flags. The class is open and the flags are protected so subclasses can
 * use them.
 */
package com.syvafen.android.presentation.common

import android.annotation.SuppressLint
import android.content.Context
import androidx.appcompat.widget.LinearLayoutCompat
import android.util.AttributeSet

import com.zalnorex.voiturelib.R

open class CardLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    protected var hasTitle = false
    protected var hasFooter = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CardLinearLayout, defStyleAttr, 0)
        hasTitle = a.getBoolean(R.styleable.CardLinearLayout_hasTitle, false)
        hasFooter = a.getBoolean(R.styleable.CardLinearLayout_hasFooter, false)

        a.recycle()
    }


    @SuppressLint("RestrictedApi")
    override fun hasDividerBeforeChildAt(i: Int): Boolean {
        // Index 1 is the divider after the first child, and childCount - 1 is the one before the
        // last child. With three children and both flags set, neither divider is drawn. With two
        // children, only the title rule applies.
        return when (i) {
            1 -> !hasTitle && super.hasDividerBeforeChildAt(i)
            childCount - 1 -> !hasFooter && super.hasDividerBeforeChildAt(i)
            else -> super.hasDividerBeforeChildAt(i)
        }
    }

}
