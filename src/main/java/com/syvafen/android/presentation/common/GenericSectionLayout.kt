/*
 * Renders one GenericSection as a card with a title, the section's item views and a footer,
 * separated by a divider chosen from the item types. bindSection removes all children and rebuilds
 * them in that order. It hands the item views off to viewFactory. Title and footer text are
 * applied last, and they also set the hasTitle and hasFooter properties.
 */
package com.syvafen.android.presentation.common

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.syvafen.android.R
import com.syvafen.android.data.model.common.GenericSection
import com.syvafen.android.data.model.common.items.ActionItem
import com.syvafen.android.data.model.common.items.BasicItem
import com.syvafen.android.data.model.common.items.GenericItem
import com.syvafen.android.presentation.common.generic.GenericViewFactory
import com.raltatia.cobalt.presentation.view.ext.setTextOrHide

class GenericSectionLayout @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    val defStyleAttr: Int = R.attr.genericSectionLayoutStyle
) : CardLinearLayout(
    context,
    attrs, defStyleAttr
) {

    /**
     * This is a var because bindSection replaces it with a newly styled TextView whenever the
     * section has an identifier.
     */
    private var titleView: TextView = TextView(context, null, R.attr.textTitle)
    private val footerView: TextView = TextView(context, null, R.attr.infoText)

    var viewFactory: GenericViewFactory? = null

    init {
        orientation = VERTICAL
    }

    fun setTitle(title: String?) {
        titleView.setTextOrHide(title)
        hasTitle = !title.isNullOrEmpty()
    }

    fun setFooter(footer: String?) {
        footerView.setTextOrHide(footer)
        hasFooter = !footer.isNullOrEmpty()
    }

    fun bindSection(section: GenericSection) {
        removeAllViews()

        bindDividerType(section)

        // A new title view is built for each section with an identifier, so its style can depend
        // on that identifier. Sections without an identifier reuse the current title view.
        if (!section.identifier.isNullOrEmpty()) {
            titleView = createTitleView(section)
        }
        addView(titleView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addSection(section)
        addView(footerView)
        bindText(section)
    }

    private fun createTitleView(section: GenericSection): TextView {
        val titleStyle = when (section.identifier) {
            "golden_rules" -> R.attr.textTitleColored
            else -> R.attr.textTitle
        }
        val titleView = TextView(context, null, titleStyle)

        // Titles
        titleView.setTextOrHide(section.header)
        return titleView
    }

    private fun bindDividerType(section: GenericSection) {
        // Null items give false here, so a section with no item list gets the small divider. An
        // empty list passes both all checks and gets the big divider.
        val hasOnlyBasicOrActionTypes = section.items?.all { it is BasicItem || it is ActionItem } == true

        val drawableRes = if (hasOnlyBasicOrActionTypes) {
            // BasicItems || ActionItems
            if (section.items?.all { it.isBasicWithIcon() } == true) {
                // BasicItems only with icon
                R.drawable.divider_card_horizontal_big
            } else {
                // BasicItems not only with icon || ActionItems
                R.drawable.divider_card_horizontal_default
            }
        } else {
            // Others
            R.drawable.divider_card_horizontal_small
        }

        setDivider(drawableRes)
    }

    private fun setDivider(@DrawableRes resId: Int) {
        // A zero resource id clears the divider instead of loading a drawable.
        setDividerDrawable(if (resId == 0) null else ContextCompat.getDrawable(context, resId))
    }

    private fun GenericItem.isBasicWithIcon(): Boolean {
        // True only for a BasicItem with a non-empty iconUrl or iconName. Every other item type
        // gives false.
        return (this as? BasicItem)?.let { !it.iconUrl.isNullOrEmpty() || !it.iconName.isNullOrEmpty() } == true
    }

    private fun bindText(section: GenericSection) {
        // Titles
        setTitle(section.header)

        // Footer
        setFooter(section.footer)
    }

    private fun addSection(section: GenericSection) {
        // A technical_features section gets a single combined view from the factory. All other
        // sections let the factory add their views into this layout through buildViews.
        when (section.identifier) {
            "technical_features" -> addView(viewFactory?.buildTechnicalFeatureView(section.items))
            else -> addItems(section)
        }
    }

    private fun addItems(section: GenericSection) {
        viewFactory?.buildViews(this, section.items)
    }
}
