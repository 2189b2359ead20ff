/*
 * Five-choice rating row that inflates its own layout, pairs each emoji image with its label as a
 * RatingItem rated 1 to 5, and highlights a single choice. A tap goes through onEmojiClick, which
 * updates the highlight and then notifies the listener; setRating only updates the highlight and
 * notifies nobody. currentRating keeps the last rating selected either way.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind

class EmojiRatingView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttrs: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttrs) {

    /**
     * -1 until a rating is selected by tap or setRating; getSelectedRating returns it unchanged.
     */
    private var currentRating = -1

    private val ivUnacceptable by bind<ImageView>(R.id.iv_unacceptable)
    private val ivDirty by bind<ImageView>(R.id.iv_dirty)
    private val ivAverage by bind<ImageView>(R.id.iv_average)
    private val ivMostlyClean by bind<ImageView>(R.id.iv_mostly_clean)
    private val ivSpotless by bind<ImageView>(R.id.iv_spotless)

    private val tvUnacceptable by bind<TextView>(R.id.tv_unacceptable)
    private val tvDirty by bind<TextView>(R.id.tv_dirty)
    private val tvAverage by bind<TextView>(R.id.tv_average)
    private val tvMostlyClean by bind<TextView>(R.id.tv_mostly_clean)
    private val tvSpotless by bind<TextView>(R.id.tv_spotless)

    /**
     * Filled in init once the layout has been inflated; the array position of each item is its
     * rating minus one.
     */
    private var ratingItems: Array<RatingItem> = emptyArray()
    private var listener: OnClickListener? = null

    init {
        // Must run before the bound views are read below.
        View.inflate(context, R.layout.layout_emoji_rating, this)

        ratingItems = arrayOf(RatingItem(1, tvUnacceptable, ivUnacceptable),
                              RatingItem(2, tvDirty, ivDirty),
                              RatingItem(3, tvAverage, ivAverage),
                              RatingItem(4, tvMostlyClean, ivMostlyClean),
                              RatingItem(5, tvSpotless, ivSpotless))

        // Indices are zero-based array positions, one below the rating: tapping ivAverage passes
        // 2, giving ratingItems[2] with rating 3.
        ivUnacceptable.setOnClickListener { onEmojiClick(0) }
        ivDirty.setOnClickListener { onEmojiClick(1) }
        ivAverage.setOnClickListener { onEmojiClick(2) }
        ivMostlyClean.setOnClickListener { onEmojiClick(3) }
        ivSpotless.setOnClickListener { onEmojiClick(4) }
    }

    private fun onEmojiClick(index: Int) {
        val ratingItem = ratingItems[index]
        updateSelectedEmoji(ratingItem)
        dispatchOnEmojiClicked(ratingItem)
    }

    /**
     * Matches by view identity: only the chosen label stays visible (the others go INVISIBLE and
     * keep their space) and only the chosen image keeps full alpha, the rest dropping to 0.2.
     */
    private fun updateSelectedEmoji(selectedRatingItem: RatingItem) {
        currentRating = selectedRatingItem.rating
        val selectedImageView = selectedRatingItem.imageView
        val selectedTextView = selectedRatingItem.textView
        for (ratingItem in ratingItems) {
            val remainingTextView = ratingItem.textView
            remainingTextView.visibility = if (remainingTextView != selectedTextView) View.INVISIBLE else View.VISIBLE

            val remainingImageView = ratingItem.imageView
            remainingImageView.alpha = if (remainingImageView != selectedImageView) 0.2f else 1f
        }
    }

    fun setRating(rating: Int) {
        // A rating with no item, such as 0 or 6, returns without changing the selection or
        // currentRating.
        val ratingItem = ratingItems.find { it.rating == rating } ?: return
        updateSelectedEmoji(ratingItem)
    }

    private fun dispatchOnEmojiClicked(ratingItem: RatingItem) {
        val listener = listener
        listener?.onEmojiClicked(ratingItem.rating, ratingItem.textView, ratingItem.imageView)
    }

    fun getSelectedRating(): Int = currentRating

    /**
     * Only one listener is held; a new call replaces the previous one.
     */
    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        fun onEmojiClicked(rating: Int, textView: TextView, imageView: ImageView)
    }

    private class RatingItem(val rating: Int, val textView: TextView, val imageView: ImageView)
}
