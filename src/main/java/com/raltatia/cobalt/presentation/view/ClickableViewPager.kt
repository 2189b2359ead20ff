/*
 * Reports confirmed single taps to an optional listener while keeping paging intact. A touch
 * listener feeds every event to a GestureDetector, whose single-tap callback notifies the
 * listener.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ClickableViewPager(context: Context, attrs: AttributeSet?) :
    ViewPager(context, attrs) {
    interface OnClickListener {
        fun onViewPagerClick(viewPager: ViewPager)
    }

    private var onClickListener: OnClickListener? = null

    private inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onClickListener?.onViewPagerClick(this@ClickableViewPager)
            return true
        }
    }

    fun setOnViewPagerClickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    init {
        val detector = GestureDetector(context, TapGestureListener())
        setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            // performClick runs for every touch event passed in, not only for taps.
            performClick()
            // Returning false lets the ViewPager still handle the event, so swipes keep working.
            false
        }
    }
}
