/*
 * Inflates a title, a primary progress bar and a secondary loading bar, and exposes a setter for
 * each. ProgressHeaderToolbar hosts this view and reads max and progress back when it saves state.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class ProgressHeaderView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Each child is looked up on first use, after init has inflated the layout. A missing id
     * throws on that first access.
     */
    private val titleView: TextView by lazy { findViewById<TextView>(R.id.progressHeader_title)!! }
    private val progressView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progressHeader_primaryProgress)!! }
    private val secondaryProgressView: ProgressBar by lazy { findViewById<ProgressBar>(R.id.progressHeader_secondaryProgress)!! }

    init {
        View.inflate(context, R.layout.view_progress_header, this)
    }

    fun setTitle(resId: Int) {
        titleView.setText(resId)
    }

    fun setTitle(title: CharSequence?) {
        titleView.setTextOrHide(title)
    }

    /**
     * Max is set first so progress is not clamped to the old max: with max 100, setProgress(150,
     * 200) keeps 150.
     */
    fun setProgress(progress: Int, max: Int = 100) {
        progressView.max = max
        progressView.progress = progress
    }

    fun setProgressVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setProgressVisibility(visibility: Int) {
        progressView.visibility = visibility
    }

    fun setLoading(loading: Boolean) {
        // INVISIBLE keeps the bar's space in the layout, so toggling loading does not shift the
        // other children.
        secondaryProgressView.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * ProgressHeaderToolbar reads this when it saves instance state.
     */
    internal val max: Int
        get() = progressView.max

    internal val progress: Int
        get() = progressView.progress
}
