/*
 * Compound view that inflates layout_owner_review_view into itself and fills the title, subtitle,
 * message and image from the OwnerReviewView XML attributes. The init block reads the attributes
 * once, hands the same TypedArray to each helper and then recycles it, so no helper may keep it.
 * The subtitle exists only when an amount string resource is given: the amount is formatted into
 * that string and shown bold, with a warning icon if flagged unrecommended, and otherwise the
 * subtitle is hidden. getViewHeight adds up the three text heights and the vertical padding.
 */
package com.syvafen.android.presentation.owner.onboarding.view

import android.content.res.TypedArray
import androidx.annotation.StyleableRes
import androidx.constraintlayout.widget.ConstraintLayout
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.bind
import com.syvafen.android.view.MeasureHeightTextView
import android.content.Context

/**
 * Basic view with title, subtitle, image, paragraph and icon
 */
class OwnerReviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        ConstraintLayout(context, attrs, defStyleAttr){

    private val titleView: MeasureHeightTextView by bind(R.id.title_view)
    private val subtitleView: MeasureHeightTextView by bind(R.id.subtitle_view)
    private val messageView: MeasureHeightTextView by bind(R.id.message_view)
    private val imageView: ImageView by bind(R.id.image_view)

    init {
        // Must run before the helpers, since the bound child views exist only once the layout is
        // inflated into this view.
        inflate(context, R.layout.layout_owner_review_view, this)
        // Without attrs, as when built from code, nothing is bound and the subtitle keeps its
        // layout visibility.
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.OwnerReviewView).apply {
                // Attributes are bound here
                bindTextView(this, R.styleable.OwnerReviewView_ownerReviewViewTitle, titleView)
                bindTextView(this, R.styleable.OwnerReviewView_ownerReviewViewMessage, messageView)

                buildAmountSpannable(this)

                bindImage(this)

                // Called last because the TypedArray must not be read after recycle.
                recycle()
            }
        }
    }

    private fun bindTextView(
        typedArray: TypedArray,
        @StyleableRes stringRes: Int,
        textView: TextView
    ) {
        // An absent attribute leaves the text defined in the layout unchanged.
        if (typedArray.hasValue(stringRes)) {
            textView.text = typedArray.getString(stringRes)
        }
    }

    private fun buildAmountSpannable(typedArray: TypedArray) {
        if(typedArray.hasValue(R.styleable.OwnerReviewView_ownerReviewViewAmountStringRes)) {
            val stringRes = typedArray.getResourceId(R.styleable.OwnerReviewView_ownerReviewViewAmountStringRes,0)
            val amount = typedArray.getString(R.styleable.OwnerReviewView_ownerReviewViewAmount)
            // The amount fills the string's format argument, e.g. "You earn %s" with amount "120"
            // gives "You earn 120".
            val fullString = context.getString(stringRes, amount)
            // Finds the first, case-sensitive occurrence of the amount, so in "You earn 120" the
            // span runs from 9 to 12.
            val startIndex = fullString.indexOf(amount,0, false)
            val endIndex = startIndex+amount.length
            val spannable = SpannableString(fullString)
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the bold style.
            spannable.setSpan(TextAppearanceSpan(context, R.style.text_body_2_boldBlack), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            subtitleView.text = spannable
            if(typedArray.getBoolean(R.styleable.OwnerReviewView_ownerReviewViewUnRecommended, false)){
                // Puts the warning drawable in the right slot; each 0 leaves that slot without a
                // drawable.
                subtitleView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.warning_info,0)
            }
        } else {
            // GONE also removes the subtitle's space from the layout.
            subtitleView.visibility = View.GONE
        }
    }

    private fun bindImage(typedArray: TypedArray) {
        if(typedArray.hasValue(R.styleable.OwnerReviewView_ownerReviewViewImage)){
            val drawableRes = typedArray.getResourceId(R.styleable.OwnerReviewView_ownerReviewViewImage,0)
            imageView.setImageResource(drawableRes)
        }
    }

    fun getViewHeight(): Int{
        // Covers only text heights and padding, not the image or margins; e.g. 40 + 20 + 60 with
        // 16 top and 16 bottom padding gives 152.
        return titleView.textHeight+subtitleView.textHeight+messageView.textHeight+paddingTop+paddingBottom
    }
}
