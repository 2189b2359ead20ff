/*
 * A FrameLayout that requests an insets pass whenever a child is added. Before the default
 * dispatch, it sends each incoming set of insets to every child. Unlike the ConstraintLayout
 * variant, it has no apply listener, so consumption is left to the default handling.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout

class WindowInsetsFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View?, child: View?) {
            }

            override fun onChildViewAdded(parent: View?, child: View?) {
                requestApplyInsets()
            }
        })
    }


    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        for (index in 0 until childCount) {
            getChildAt(index).dispatchApplyWindowInsets(insets)
        }

        return super.dispatchApplyWindowInsets(insets)
    }

}
