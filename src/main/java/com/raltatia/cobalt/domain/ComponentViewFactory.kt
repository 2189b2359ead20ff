package com.raltatia.cobalt.domain

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import com.raltatia.cobalt.model.ComponentItem
import com.raltatia.cobalt.presentation.composable.Component
import com.raltatia.cobalt.presentation.theme.CobaltTheme
import com.raltatia.cobalt.presentation.view.ComponentView
import com.raltatia.cobalt.presentation.view.ComponentViewAnalyzable
import com.raltatia.cobalt.presentation.view.ComponentViewGroup

/**
 * Builds the View of each server-driven component: inflates the layout of its type, gives it the
 * item, and gives it this factory's actions (a subclass overrides the providers of
 * [ComponentActions] it needs). Groups get the factory to build their children; a component
 * drawn with Compose gets a ComposeView showing [Component]. Views that follow a lifecycle
 * (e.g. maps) observe [lifecycle] when one is given.
 */
open class ComponentViewFactory @JvmOverloads constructor(
    private val context: Context,
    private val lifecycle: Lifecycle? = null,
) : ComponentActions {

    fun createView(item: ComponentItem, parent: ViewGroup? = null): View {
        val view = inflateView(item.type, parent)
        bindView(item, view)
        return view
    }

    /**
     * The empty View of a component type, to be given its item with [bindView].
     */
    fun inflateView(type: ComponentItem.Type, parent: ViewGroup? = null): View =
        LayoutInflater.from(context).inflate(type.layoutResId, parent, false)

    /**
     * Adds the view of each item to [parent], in order.
     */
    fun addViews(parent: ViewGroup, items: List<ComponentItem>?) {
        items?.forEach { item -> parent.addView(createView(item, parent)) }
    }

    /**
     * Shows [item] in [view], a View inflated for the item's type.
     */
    @Suppress("UNCHECKED_CAST")
    fun bindView(item: ComponentItem, view: View) {
        if (view is ComposeView) {
            view.setContent {
                CobaltTheme {
                    Component(item = item, actions = this)
                }
            }
            return
        }
        if (view is ComponentViewGroup<*>) view.setComponentFactory(this)
        if (view is ComponentViewAnalyzable) view.setComponentActions(this)
        if (view is LifecycleObserver) lifecycle?.addObserver(view)
        if (view is ComponentView<*>) {
            (view as ComponentView<ComponentItem>).setItem(item)
            onViewBound(item, view)
        }
    }

    /**
     * Called once a component View has its item; a subclass adjusts particular views here.
     */
    open fun onViewBound(item: ComponentItem, view: ComponentView<out ComponentItem>) {}
}
