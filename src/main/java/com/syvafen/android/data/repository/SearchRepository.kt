/*
 * Keeps one should-reset-search flag in private shared preferences so it persists across launches;
 * reading returns false until a value is stored.
 */
package com.syvafen.android.data.repository

import android.content.Context

import androidx.core.content.edit

class SearchRepository(context: Context) {
    private val sharedPreferencesSearchState = context.getSharedPreferences("search_state", Context.MODE_PRIVATE)

    var shouldResetSearch: Boolean
        get() = sharedPreferencesSearchState.getBoolean("should_reset_search", false)
        set(value) {
            // The androidx edit helper applies this write asynchronously by default.
            sharedPreferencesSearchState.edit {
                putBoolean("should_reset_search", value)
            }
        }

    companion object
}
