/*
 * Shows a car's rating as a star bar with a count in brackets, or a no-reviews message when there
 * is nothing to show. bindStats picks the branch. Each branch sets the rating bar's visibility
 * itself, so a recycled view bound again with different stats always switches to the right state.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.common.Stats
import com.raltatia.cobalt.presentation.view.ext.bind

class RatingStatsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // region Views

    private val carRating: RatingBar by bind(R.id.carRating)
    private val carRatingCount: TextView by bind(R.id.carRatingCount)

    // endregion

    // region Initializer

    init {
        inflate(context, R.layout.view_rating_stats, this)
    }

    // endregion

    // region Binding

    fun bindStats(stats: Stats?) {
        // A null Stats and a ratingsCount of zero or less both take the no-reviews branch; for
        // example, a count of 0 shows the message even when ratingsAverage is set.
        if (stats != null && stats.ratingsCount > 0) {
            bindReviews(stats)
        } else {
            bindNoReviews()
        }
    }

    private fun bindNoReviews() {
        carRating.visibility = View.GONE
        // The count text view is reused to show the message while the bar is hidden.
        carRatingCount.setText(R.string.search_results_car_no_reviews)
    }

    private fun bindReviews(stats: Stats) {
        carRating.visibility = View.VISIBLE
        carRating.rating = stats.ratingsAverage
        // With ratingsCount 12, the label reads "(12)".
        carRatingCount.text = "(${stats.ratingsCount})"
    }

    // endregion

}
