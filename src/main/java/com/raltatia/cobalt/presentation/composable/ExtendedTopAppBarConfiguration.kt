package com.raltatia.cobalt.presentation.composable

import android.app.Activity
import androidx.annotation.ColorRes
import androidx.compose.ui.unit.Dp

/**
 * What an [ExtendedTopAppBar] shows besides its title: the navigation icon and what it does, the
 * elevation, the background colour, the edit mode and the progress indicator. Built in chained
 * calls, e.g. `ExtendedTopAppBarConfiguration().navigation(NavigationType.CLOSE, activity)`.
 */
class ExtendedTopAppBarConfiguration {
    var navigationType: NavigationType = NavigationType.NONE
    /** Finished (or navigated up from) when the navigation icon is clicked. */
    var activity: Activity? = null
    /** Called first when the navigation icon is clicked. */
    var onNavigationClick: (() -> Unit)? = null
    var elevation: Dp? = null
    @ColorRes
    var backgroundColor: Int? = null
    var showEditMode: Boolean = false
    var showProgress: Boolean = false

    fun navigation(type: NavigationType, activity: Activity?) = apply {
        this.navigationType = type
        this.activity = activity
    }

    fun navigation(type: NavigationType, onClick: (() -> Unit)?) = apply {
        this.navigationType = type
        this.onNavigationClick = onClick
    }

    fun elevation(elevation: Dp) = apply { this.elevation = elevation }

    fun backgroundColor(@ColorRes backgroundColor: Int) = apply { this.backgroundColor = backgroundColor }

    fun editMode(showEditMode: Boolean) = apply { this.showEditMode = showEditMode }

    fun progress(showProgress: Boolean) = apply { this.showProgress = showProgress }
}
