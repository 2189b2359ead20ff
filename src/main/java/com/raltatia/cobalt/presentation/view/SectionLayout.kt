/*
 * Vertical LinearLayoutCompat that renders a section as a title view, item views added by a
 * ComponentViewFactory, and a footer view. The hasTitle and hasFooter flags come first from styled
 * attributes and then from setTitle and setFooter. removeAllViews uses hasTitle to decide whether
 * the first child survives, and the divider logic uses both flags to hide dividers next to the
 * title and footer. With no factory set, binding adds no item views. A delayed hide can be
 * scheduled and is cancelled by any setVisibility call or by detaching.
 */
package com.raltatia.cobalt.presentation.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ActionItem
import com.raltatia.cobalt.model.BasicItem
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.model.SectionItem
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide
import com.raltatia.timber.Timber

open class SectionLayout @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    @AttrRes
    val defStyleAttr: Int = R.attr.sectionLayoutStyle
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    /**
     * Calls the superclass directly, so it skips this class's setVisibility override and its
     * callback removal.
     */
    private val hideRunnable = Runnable {
        Timber.i("hideRunnable")
        super.setVisibility(View.GONE)
    }
    /**
     * Replaced by a styled view in bindSection when the section has an identifier; otherwise this
     * default view is reused.
     */
    private var titleView = TextView(context, null, R.attr.textViewSectionStyle)
    private var viewFactory: ComponentViewFactory? = null

    /** Hides the layout after [delayMillis], unless its visibility is set again before then. */
    fun hideWithDelay(delayMillis: Long) {
        postDelayed(hideRunnable, delayMillis)
    }

    fun setViewFactory(viewFactory: ComponentViewFactory?) {
        this.viewFactory = viewFactory
    }

    protected var hasTitle = false
    protected var hasFooter = false

    private val footerView = TextView(context, null, R.attr.textViewSectionFooterStyle)

    init {
        orientation = VERTICAL
        val attr = context.obtainStyledAttributes(attrs, R.styleable.CardLinearLayout, defStyleAttr, 0)
        hasTitle = attr.getBoolean(R.styleable.CardLinearLayout_hasTitle, false)
        hasFooter = attr.getBoolean(R.styleable.CardLinearLayout_hasFooter, false)
        attr.recycle()
    }

    /**
     * With a title, keeps child 0, which bindSection adds as the title, and removes every later
     * child, footer included.
     */
    override fun removeAllViews() {
        if (hasTitle && childCount > 0) {
            removeViews(1, childCount - 1)
        } else {
            super.removeAllViews()
        }
    }

    /**
     * Any explicit visibility change wins over a pending hideWithDelay.
     */
    override fun setVisibility(visibility: Int) {
        removeCallbacks(hideRunnable)
        super.setVisibility(visibility)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    fun setTitle(text: String?) {
        titleView.setTextOrHide(text)
        hasTitle = !text.isNullOrEmpty()
    }

    fun setFooter(text: String?) {
        footerView.setTextOrHide(text)
        hasFooter = !text.isNullOrEmpty()
    }

    /**
     * Uses the superclass removal so the title is dropped too. The divider is chosen before
     * children are added. bindText runs last, so the title and footer flags match the new text
     * before dividers are drawn.
     */
    fun bindSection(section: SectionItem) {
        super.removeAllViews()
        bindDividerType(section)

        if (!section.identifier.isNullOrEmpty()) {
            titleView = createTitleView(section)
        }

        addView(titleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addSection(section)
        addView(footerView)
        bindText(section)
    }
    /**
     * Keeps a title child but not the footer, then appends the factory's views.
     */
    fun bindItems(items: List<ComponentItem>) {
        removeAllViews()
        viewFactory?.addViews(this, items)
    }

    @SuppressLint("RestrictedApi")
    override fun hasDividerBeforeChildAt(childIndex: Int): Boolean {
        // With only two children, index 1 is also childCount - 1, and the title branch is the one
        // that applies.
        return when (childIndex) {
            // Hide top divider when there is a title view
            1 -> !hasTitle && super.hasDividerBeforeChildAt(childIndex)
            // Hide bottom divider when there is a footer view
            childCount - 1 -> !hasFooter && super.hasDividerBeforeChildAt(childIndex)
            else           -> super.hasDividerBeforeChildAt(childIndex)
        }
    }

    private fun createTitleView(item: SectionItem): TextView {
        val style = when (item.identifier) {
            "golden_rules" -> R.attr.textViewSectionGoldenRulesStyle
            else           -> R.attr.textViewSectionStyle
        }
        return EndDrawableTextView(context, null, style).apply {
            setTextOrHide(item.header)
        }
    }

    private fun bindDividerType(item: SectionItem) {
        // A null item list makes any return null, which is not false, so it takes the full-width
        // divider. Any item other than BasicItem or ActionItem does the same. An empty list falls
        // through to the 450 inset, because no item fails the icon check.
        val dividerResId = when {
            item.items?.any { it !is BasicItem && it !is ActionItem } != false
                                     -> R.drawable.list_divider
            item.items?.any { !it.isBasicWithIcon() } == false -> R.drawable.list_divider_inset_450
            else                     -> R.drawable.list_divider_inset_100
        }
        setDivider(dividerResId)
    }

    private fun setDivider(@DrawableRes dividerResId: Int) {
        // A resource id of 0 clears the divider.
        val drawable = if (dividerResId == 0) null else ContextCompat.getDrawable(context, dividerResId)
        dividerDrawable = drawable
    }

    private fun ComponentItem.isBasicWithIcon(): Boolean {
        return when (this) {
            is BasicItem -> !iconUrl.isNullOrEmpty() || iconResId != null
            else -> false
        }
    }

    private fun bindText(item: SectionItem) {
        setTitle(item.header)
        setFooter(item.footer)
    }

    private fun addSection(item: SectionItem) {
        addItems(item)
    }

    private fun addItems(section: SectionItem) {
        viewFactory?.addViews(this, section.items)
    }
}
