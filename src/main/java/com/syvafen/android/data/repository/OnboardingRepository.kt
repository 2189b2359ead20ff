/*
 * Records in a private preferences file whether the app onboarding has been shown. It has no
 * network service. setShown writes true with commit, so the flag is on disk before the call
 * returns. isShown returns false when the key is missing, so a fresh install reports onboarding as
 * not shown.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class OnboardingRepository(context: Context) {

    private val pref: SharedPreferences = context.getSharedPreferences(PREF_ONBOARDING, Context.MODE_PRIVATE)

    fun setAppOnboardingShown() {
        setShown(PREF_ONBOARDING_SHOWN)
    }

    fun isAppOnboardingShown(): Boolean {
        return isShown(PREF_ONBOARDING_SHOWN)
    }

    private fun setShown(key: String) {
        pref.edit(true) { putBoolean(key, true) }
    }

    private fun isShown(key: String): Boolean {
        return pref.getBoolean(key, false)
    }

    companion object {
        private const val PREF_ONBOARDING = "onboarding"
        private const val PREF_ONBOARDING_SHOWN = "shown_onboarding"
    }
}
