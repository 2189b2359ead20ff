/*
 * A selectable card view that inflates a layout holding a title, a body text and two badges, fills
 * them from XML attributes or from setters, and behaves as a Checkable that each tap toggles. The
 * checked flag lives in one field and reaches drawables as state_checked, so a background with a
 * checked selector restyles itself whenever the flag changes. The body text and the price badge
 * are parsed as HTML, while the title and the title badge are set as given.
 */
package com.syvafen.android.presentation.payment.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.AttrRes

import com.zalnorex.voiturelib.R
import com.raltatia.cobalt.presentation.view.ext.asHtml
import com.raltatia.cobalt.presentation.view.ext.bind
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class DepositChoiceCard : FrameLayout, Checkable {
    private val titleView by bind<TextView>(R.id.title)
    private val textView by bind<TextView>(R.id.text)
    private val titleBadgeView by bind<TextView>(R.id.title_badge)
    private val priceBadgeView by bind<TextView>(R.id.price_badge)

    private var checked = false

    @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr, R.style.Widget_Syvafen_DepositChoiceCard) {
        // Passing this as the root attaches the layout's children to the card, so the ids looked
        // up through bind exist only after this call.
        View.inflate(context, R.layout.view_deposit_choice_card, this)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.DepositChoiceCard)
        titleView.setTextOrHide(ta.getText(R.styleable.DepositChoiceCard_choiceTitle))
        textView.setTextOrHide(ta.getText(R.styleable.DepositChoiceCard_choiceText))
        titleBadgeView.setTextOrHide(ta.getText(R.styleable.DepositChoiceCard_titleBadgeText))
        priceBadgeView.setTextOrHide(ta.getText(R.styleable.DepositChoiceCard_priceBadgeText))
        // The assignment goes through setChecked, so the default of false causes no drawable
        // refresh because the value does not change.
        isChecked = ta.getBoolean(R.styleable.DepositChoiceCard_choiceChecked, false)
        // The typed array must be recycled once every attribute has been read.
        ta.recycle()

        // Every tap on the card flips its checked state, which means a second tap unchecks it.
        setOnClickListener { toggle() }
    }

    fun setTitle(text: CharSequence?) {
        titleView.setTextOrHide(text)
    }

    fun setTitleBadgeText(text: CharSequence?) {
        titleBadgeView.setTextOrHide(text)
    }

    fun setText(text: CharSequence?) {
        textView.setTextOrHide(text?.asHtml())
    }

    fun setPriceBadgeText(text: CharSequence?) {
        priceBadgeView.setTextOrHide(text?.asHtml())
    }

    override fun setChecked(checked: Boolean) {
        // Setting the same value again is a no-op, which avoids needless drawable refreshes.
        if (this.checked != checked) {
            this.checked = checked
            // This makes the framework call onCreateDrawableState again, so the new value shows up
            // in the background.
            refreshDrawableState()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so that mergeDrawableStates has room to append state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
