/*
 * A ConstraintLayout that passes window insets to each child. Adding a child requests a new insets
 * pass, so children added after the first pass still receive them. The dispatch override sends the
 * same insets to every child before the default dispatch runs. The apply listener also dispatches
 * to every child. It relayouts each child that consumed the insets and then reports them as
 * consumed.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout

class WindowInsetsConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    init {
        setOnHierarchyChangeListener(object : OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View?, child: View?) {
            }

            override fun onChildViewAdded(parent: View?, child: View?) {
                requestApplyInsets()
            }
        })
        setOnApplyWindowInsetsListener { view, insets ->
            val group = (view as ViewGroup)
            val childCount = group.childCount
            var willConsume = false
            for (i in 0 until childCount) {
                val child = group.getChildAt(i)
                // Every child gets the original insets, not the value an earlier child returned.
                val consumedInsets = child.dispatchApplyWindowInsets(insets)
                if (consumedInsets.isConsumed) {
                    child.requestLayout()
                    willConsume = true
                }
            }
            // If even one child consumed the insets, the whole layout reports them consumed;
            // otherwise they pass on unchanged.
            if (willConsume) insets.consumeSystemWindowInsets() else insets
        }
    }


    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        for (index in 0 until childCount) {
            getChildAt(index).dispatchApplyWindowInsets(insets)
        }

        return super.dispatchApplyWindowInsets(insets)
    }

}
