package com.syvafen.android.utils

import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalnorex.voiturelib.R

/**
 * The main screen's bottom navigation by role: its items while logged out, for a driver, for an
 * owner, and the dot badges on them.
 */
object BottomNavigationUtils {

    @JvmStatic
    fun bindLogoutNavigation(navigationView: BottomNavigationView) {
        bind(navigationView, R.menu.bottom_navigation_logout)
    }

    @JvmStatic
    fun bindDriverNavigation(navigationView: BottomNavigationView) {
        bind(navigationView, R.menu.bottom_navigation_driver)
    }

    /**
     * The owner's items; the performance item only when the server shows it to this owner.
     */
    @JvmStatic
    fun bindOwnerNavigation(navigationView: BottomNavigationView, isPerformanceTabVisible: Boolean) {
        bind(navigationView, R.menu.bottom_navigation_owner)
        if (!isPerformanceTabVisible) {
            navigationView.menu.removeItem(R.id.navigation_performance)
        }
    }

    /**
     * Shows or hides the dot badge of an item; an item the current menu lacks is left alone.
     */
    @JvmStatic
    fun setBadgeEnabled(navigationView: BottomNavigationView, @IdRes itemId: Int, enabled: Boolean) {
        if (navigationView.menu.findItem(itemId) == null) {
            return
        }
        if (enabled) {
            navigationView.getOrCreateBadge(itemId).isVisible = true
        } else {
            navigationView.removeBadge(itemId)
        }
    }

    @JvmStatic
    fun clearBadges(navigationView: BottomNavigationView) {
        val menu = navigationView.menu
        for (index in 0 until menu.size()) {
            navigationView.removeBadge(menu.getItem(index).itemId)
        }
    }

    private fun bind(navigationView: BottomNavigationView, @MenuRes menuRes: Int) {
        navigationView.menu.clear()
        navigationView.inflateMenu(menuRes)
    }
}
