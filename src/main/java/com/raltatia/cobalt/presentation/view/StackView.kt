/*
 * Vertical LinearLayout component, clipped to its outline, that rebuilds its children from a
 * StackItem's items on every setItem. setComponentFactory must be called first, because reading
 * the unset lateinit factory throws UninitializedPropertyAccessException.
 */
package com.raltatia.cobalt.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.raltatia.cobalt.R
import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.StackItem

class StackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.stackViewStyle) :
    LinearLayout(context, attrs, defStyleAttr), ComponentViewGroup<StackItem> {
    private lateinit var componentViewFactory: ComponentViewFactory
    init {
        orientation = VERTICAL
        clipToOutline = true
    }

    override fun setItem(item: StackItem) {
        removeAllViews()
        componentViewFactory.addViews(this, item.items)
    }

    override fun setComponentFactory(componentViewFactory: ComponentViewFactory) {
        this.componentViewFactory = componentViewFactory
    }
}
