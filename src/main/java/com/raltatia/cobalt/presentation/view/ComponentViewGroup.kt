package com.raltatia.cobalt.presentation.view

import com.raltatia.cobalt.domain.ComponentViewFactory
import com.raltatia.cobalt.model.ComponentItem

/**
 * Represents view that contains like other Views or ViewGroups
 * in the contest of Cobalt SDUI architecture as Components Layout
 *
 * ComponentGroup is a representation of Cobalt's Components of a Page
 * e.g. StoryComponent, ListComponent, etc.
 */
interface ComponentViewGroup<T : ComponentItem> : ComponentView<T> {
    /**
     * Receive ComponentFactory instance, to build all necessary child Components
     * @param componentFactory
     */
    fun setComponentFactory(componentFactory: ComponentViewFactory)
}
