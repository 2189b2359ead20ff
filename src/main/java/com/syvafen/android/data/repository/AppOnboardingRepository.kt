/*
 * Persists a single flag in the private onboarding preferences file that records whether
 * onboarding was shown; the flag reads false until setShown runs.
 */
package com.syvafen.android.data.repository

import android.content.Context

class AppOnboardingRepository(context: Context) {

    private val sharedPreferencesSearchState = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)

    fun setShown() {
        val editor = sharedPreferencesSearchState.edit()
        editor.putBoolean("shown_onboarding", true)
        editor.commit()
    }

    fun isShown(): Boolean {
        return sharedPreferencesSearchState.getBoolean("shown_onboarding", false)
    }

    companion object {
    }

}
