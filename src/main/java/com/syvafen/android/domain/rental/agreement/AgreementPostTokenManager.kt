/*
 * Persists one user token per rental in a private SharedPreferences file, keyed by the rental id
 * as a decimal string.
 */
package com.syvafen.android.domain.rental.agreement

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores the user tokens of agreements, keyed by rental id.
 */
class AgreementPostTokenManager(context: Context) {

    companion object

    private val prefs: SharedPreferences

    init {
        prefs = context.getSharedPreferences("com.syvafen.settings.agreement_tokens", Context.MODE_PRIVATE)
    }

    /**
     * Written asynchronously with apply; passing a null token removes the key, as putString does
     * for null.
     */
    fun setUserToken(rentalId: Long, token: String?) {
        prefs.edit().putString(rentalId.toString(), token).apply()
    }

    /**
     * Returns null when no token is stored for the rental.
     */
    fun getUserToken(rentalId: Long): String? {
        return prefs.getString(rentalId.toString(), null)
    }

    fun removeUserToken(rentalId: Long) {
        prefs.edit().remove(rentalId.toString()).apply()
    }
}
