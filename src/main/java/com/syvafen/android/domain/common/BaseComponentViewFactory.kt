package com.syvafen.android.domain.common

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import com.raltatia.cobalt.domain.ComponentViewFactory

/**
 * The app's base for component view factories: a screen subclasses it to adjust how component
 * Views are made, by overriding [inflate] (e.g. to use another layout for a type) and
 * [onViewBound]. Every View the factory inflates goes through [inflate].
 */
abstract class BaseComponentViewFactory private constructor(
    inflaterContext: InflaterContext,
    lifecycle: Lifecycle?,
) : ComponentViewFactory(inflaterContext, lifecycle) {

    @JvmOverloads
    constructor(context: Context, lifecycle: Lifecycle? = null) : this(InflaterContext(context), lifecycle)

    init {
        inflaterContext.factory = this
    }

    /**
     * Inflates the layout of a component into a View (not attached to [parent]).
     */
    open fun inflate(inflater: LayoutInflater, @LayoutRes layoutId: Int, parent: ViewGroup?): View =
        inflater.inflate(layoutId, parent, false)

    /**
     * The context the factory inflates from: its LayoutInflater sends each inflation to the
     * factory's [inflate], with the screen's own inflater.
     */
    private class InflaterContext(base: Context) : ContextWrapper(base) {
        var factory: BaseComponentViewFactory? = null

        private val inflater: LayoutInflater by lazy {
            FactoryLayoutInflater(LayoutInflater.from(base), this)
        }

        override fun getSystemService(name: String): Any? =
            if (name == Context.LAYOUT_INFLATER_SERVICE) inflater else super.getSystemService(name)
    }

    private class FactoryLayoutInflater(
        private val original: LayoutInflater,
        private val inflaterContext: InflaterContext,
    ) : LayoutInflater(original, inflaterContext) {

        override fun cloneInContext(newContext: Context): LayoutInflater = original.cloneInContext(newContext)

        override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View {
            val factory = inflaterContext.factory ?: return original.inflate(resource, root, attachToRoot)
            val view = factory.inflate(original, resource, root)
            if (attachToRoot && root != null) root.addView(view)
            return if (attachToRoot && root != null) root else view
        }
    }
}
