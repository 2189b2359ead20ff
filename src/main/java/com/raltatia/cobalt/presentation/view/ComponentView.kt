package com.raltatia.cobalt.presentation.view

import com.raltatia.cobalt.model.ComponentItem

/**
 * Represents view that contains an item in the contest
 * of Cobalt SDUI architecture as Components Layout
 *
 * Component is a representation of Cobalt's Components of a Layout
 * e.g. CardComponent, ButtonRowComponent, ButtonComponent, etc.
 *
 * Each sub-class of this view may have a Presenter to handle
 * Server responses.
 *
 * <T> Specific ComponentItem to be handled by this View
 */
interface ComponentView<T : ComponentItem> {
    /**
     * Sets data
     * @param item Specific ComponentItem to be handled for this View
     */
    fun setItem(item: T)
}
