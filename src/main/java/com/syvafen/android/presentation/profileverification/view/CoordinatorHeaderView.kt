/*
 * Keeps a header view lined up with a collapsing app bar by sliding it sideways as the bar
 * scrolls, between an expanded start inset and a collapsed inset that makes room for navigation.
 * When the view is attached, it finds its AppBarLayout and CollapsingToolbarLayout ancestors and
 * registers an offset listener. Each new offset sets translationX at once, which is cheap. A task
 * posted 20 ms later then moves that shift into the left margin and recomputes the right margin.
 * The listener is removed again on detach.
 */
package com.syvafen.android.presentation.profileverification.view

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import android.util.AttributeSet
import android.view.View
import com.zalnorex.voiturelib.R
import kotlin.math.abs
import kotlin.reflect.KClass

class CoordinatorHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val contentInsetStart: Float
    private val expendedTitleMarginEnd: Float
    private val contentInsetStartWithNavigation: Float

    private var collapsedTitleMarginEnd: Float = 0.toFloat()
    private var expandProgress = 0f
    /**
     * Starts at a value no real offset takes, so the first callback always runs.
     */
    private var lastOffset = Integer.MIN_VALUE

    private val onOffsetChangedListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            if (lastOffset == verticalOffset) return

            lastOffset = verticalOffset

            // This is 0 when the bar is fully expanded and 1 when it is fully collapsed, so
            // progress runs the other way. For example, an offset of -150 with a scroll range of
            // 300 gives 0.5.
            expandProgress = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange.toFloat()
            val progress = 1f - expandProgress
            val collapsedX = contentInsetStartWithNavigation
            // This is the signed distance from the collapsed x to the expanded x. With an inset of
            // 16, an offset dimension of 8 and a collapsed x of 72, it is -48, so half collapse
            // puts the view at 72 - 24 = 48. The current left margin is subtracted because the
            // margin already holds earlier shifts.
            val expandedX = contentInsetStart + resources.getDimensionPixelSize(R.dimen.profile_verification_header_title_offset) - collapsedX
            translationX = collapsedX + expandedX * progress - (layoutParams as CollapsingToolbarLayout.LayoutParams).leftMargin

            // Each new offset cancels the pending margin update, so the layout pass only runs once
            // scrolling pauses for 20 ms.
            handler.removeCallbacks(setLeftMargin)
            handler.postDelayed(setLeftMargin, 20)
        }
    }

    // Moves the current translation into the left margin and updates the right margin
    private val setLeftMargin = object : Runnable {
        override fun run() {
            val params = layoutParams as CollapsingToolbarLayout.LayoutParams
            // The translation is added to the margin and then reset to zero, so the view stays
            // where it is on screen while its layout position catches up.
            params.leftMargin += translationX.toInt()
            params.rightMargin = (expendedTitleMarginEnd + collapsedTitleMarginEnd * expandProgress).toInt()
            layoutParams = params
            translationX = 0f
        }
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CoordinatorHeaderView, defStyleAttr, 0)
        contentInsetStart = ta.getDimension(R.styleable.CoordinatorHeaderView_contentInsetStart, 0f)
        expendedTitleMarginEnd = ta.getDimension(R.styleable.CoordinatorHeaderView_expendedTitleMarginEnd, 0f)
        contentInsetStartWithNavigation = ta.getDimension(R.styleable.CoordinatorHeaderView_contentInsetStartWithNavigation, 0f)
        ta.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The view must sit inside both an AppBarLayout and a CollapsingToolbarLayout, or
        // attaching fails.
        val layout = this.findAppBarLayout() ?: throw IllegalStateException("Not AppBarLayout found in parent hierarchy.")
        layout.addOnOffsetChangedListener(onOffsetChangedListener)
        val collapsingToolbarLayout = this.findCollapsingToolbarLayout() ?: throw IllegalStateException("Not CollapsingToolbarLayout found in parent hierarchy.")
        collapsedTitleMarginEnd = collapsingToolbarLayout.expandedTitleMarginEnd.toFloat()
    }

    override fun onDetachedFromWindow() {
        findAppBarLayout()?.removeOnOffsetChangedListener(onOffsetChangedListener)
        super.onDetachedFromWindow()
    }

    private fun findAppBarLayout(): AppBarLayout? {
        return this.findLayout(AppBarLayout::class)
    }

    private fun findCollapsingToolbarLayout(): CollapsingToolbarLayout? {
        return this.findLayout(CollapsingToolbarLayout::class)
    }

    private fun <T : View> findLayout(kClass: KClass<T>): T? {
        var layout = parent
        var result: View? = null
        while (layout != null) {
            // Returns the nearest ancestor whose class is T or a subclass of it, or null once the
            // parent chain runs out.
            if (kClass.java.isAssignableFrom(layout::class.java)) {
                result = layout as View
                break
            }
            layout = layout.parent
        }
        return result as T?
    }
}
