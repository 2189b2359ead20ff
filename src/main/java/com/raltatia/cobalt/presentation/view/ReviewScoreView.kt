/*
 * Binds a star average and a review count, taken from either a ReviewScoreItem or a nullable
 * Ratings, through the single bindReviews method.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.raltatia.cobalt.R
import com.raltatia.cobalt.model.Ratings
import com.raltatia.cobalt.model.ReviewScoreItem
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

/**
 * Displays a star review score with the number of reviews, like:
 *   ★★★★☆ (52)
 */
class ReviewScoreView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs), ComponentView<ReviewScoreItem> {

    private val averageView: RatingBar by bind(this, R.id.reviewAverage)
    private val countView: TextView by bind(this, R.id.reviewCount)

    init {
        inflate(context, R.layout.view_reviews_stats, this)
    }

    override fun setItem(item: ReviewScoreItem) {
        bindReviews(item.average, item.count)
    }

    fun bindStats(ratings: Ratings?) {
        // A null Ratings passes null for both values, which ends in the no-reviews case.
        bindReviews(ratings?.ratingsAverage, ratings?.ratingsCount)
    }

    fun bindReviews(average: Float?, count: Int?) {
        // A missing average or a count of exactly 0 shows the no-reviews text instead of stars; a
        // null count on its own does not. Example: average 4.5 with count 52 shows the stars and
        // "(52)", while 4.5 with a null count shows the stars and passes null for the count text.
        if (average == null || count == 0) {
            averageView.visibility = GONE
            countView.setText(R.string.rating_no_reviews)
            countView.visibility = VISIBLE
        } else {
            averageView.visibility = VISIBLE
            averageView.rating = average
            countView.setTextOrHide(if (count != null) "($count)" else null)
        }
    }
}
