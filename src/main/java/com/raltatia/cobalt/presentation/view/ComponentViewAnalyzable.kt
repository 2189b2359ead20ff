package com.raltatia.cobalt.presentation.view

import com.raltatia.cobalt.domain.ComponentActions

/**
 * Contract for a ComponentView for which an analytics is required
 *
 * TODO: should be merged with ComponentView,
 *       this is temporary for Single Clickable Components
 *       as well as for Alerts on Group Components
 */
interface ComponentViewAnalyzable {
    /**
     * Will be called just before ComponentView is displayed on user's screen
     * @param actions
     */
    fun setComponentActions(actions: ComponentActions)

    /**
     * Will be called only by Clickable Components
     */
    fun trackClick() {}

    /**
     * Will be called only by Alertable Components
     */
    fun trackAlertPositiveClick() {}

    /**
     * Will be called only by Alertable Components
     */
    fun trackAlertNegativeClick() {}
}
