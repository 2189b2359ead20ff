/*
 * Keeps the rate-the-app prompt state in a private SharedPreferences file: an opt-out flag for
 * each user behaviour, a reminder flag and a count of owner reviews. Each setter opens its own
 * editor and commits with apply, so the write reaches disk later but the getters see it at once. A
 * key that was never written reads as false or 0.
 */
package com.syvafen.android.data.repository

import android.content.Context
import android.content.SharedPreferences
import com.raltatia.timber.Timber

class RateAppRepository(private val context: Context) {

    private val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun setOptOut(userBehavior: String, optOut: Boolean) {
        val editor = pref.edit()
        // Only "driver" and "owner" map to a key. Any other behaviour string writes nothing, and
        // the apply below then commits an empty edit.
        when (userBehavior) {
            USER_BEHAVIOR_DRIVER -> editor.putBoolean(PREF_OPT_OUT_DRIVER, optOut)
            USER_BEHAVIOR_OWNER -> editor.putBoolean(PREF_OPT_OUT_OWNER, optOut)
        }

        editor.apply()
    }

    fun setReminder(reminder: Boolean) {
        val editor = pref.edit()
        editor.putBoolean(PREF_REMIND, reminder)
        editor.apply()
    }

    fun getReminder(): Boolean {
        return pref.getBoolean(PREF_REMIND, false)
    }

    fun writeCountReviewsOwner(countReviewsOwner: Int) {
        val editor = pref.edit()
        editor.putInt(PREF_COUNT_REVIEWS_OWNER, countReviewsOwner)
        editor.apply()
    }

    fun getCountReviewsOwner(): Int {
        return pref.getInt(PREF_COUNT_REVIEWS_OWNER, 0)
    }

    fun getOptOutDriver(): Boolean {
        return pref.getBoolean(PREF_OPT_OUT_DRIVER, false)
    }

    fun getOptOutOwner(): Boolean {
        return pref.getBoolean(PREF_OPT_OUT_OWNER, false)
    }

    fun clearSharedPreferences() {
        val editor = pref.edit()
        // Only the owner review count is removed, so getCountReviewsOwner reads 0 afterwards while
        // the opt-outs and the reminder keep their values.
        editor.remove(PREF_COUNT_REVIEWS_OWNER)
        editor.apply()
    }

    /**
     * Logs every stored value at verbose level, reading with the same defaults as the getters.
     */
    fun printStatus() {
        Timber.v("*** RateThisApp Status ***")
        Timber.v("Count Reviews Owner: " + pref.getInt(PREF_COUNT_REVIEWS_OWNER, 0))
        Timber.v("Opt out Driver: " + pref.getBoolean(PREF_OPT_OUT_DRIVER, false))
        Timber.v("Opt out Owner: " + pref.getBoolean(PREF_OPT_OUT_OWNER, false))
        Timber.v("Rate reminder: " + pref.getBoolean(PREF_REMIND, false))
    }

    companion object {
        private const val PREF_NAME = "RateThisApp"
        private const val USER_BEHAVIOR_DRIVER = "driver"
        private const val USER_BEHAVIOR_OWNER = "owner"
        private const val PREF_OPT_OUT_DRIVER = "rta_opt_out_driver"
        private const val PREF_OPT_OUT_OWNER = "rta_opt_out_owner"
        private const val PREF_REMIND = "rta_reminder"
        private const val PREF_COUNT_REVIEWS_OWNER = "rta_count_reviews_owner"
    }
}
