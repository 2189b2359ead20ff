/*
 * Stores the current user role as a string in a private preferences file. When no role is stored,
 * it derives one from StateHelper's owner flag.
 */
package com.syvafen.android.data.repository

import android.content.Context

import com.syvafen.android.helper.StateHelper
import com.raltatia.timber.Timber

class UserRoleRepository(context: Context) {
    private val pref = context.getSharedPreferences("user_role", Context.MODE_PRIVATE)
    private val stateHelper = StateHelper(context)

    companion object {
        private const val ROLE = "user_role"
        private const val DEFAULT_DRIVER = "driver"
        private const val DEFAULT_OWNER = "owner"
    }

    fun setRole(role: String) {
        Timber.d("setRole=$role")
        // commit() writes synchronously, unlike the apply() used by clear().
        pref.edit().putString(ROLE, role).commit()
    }

    /**
     * An unrecognised stored string makes both role checks false.
     */
    fun isDriverRole(): Boolean = (role == DEFAULT_DRIVER)

    fun isOwnerRole(): Boolean = (role == DEFAULT_OWNER)

    fun clear() {
        pref.edit().remove(ROLE).apply()
    }

    val role: String
        get() {
            return pref.getString(ROLE, defaultValue) ?: defaultValue
        }

    private val defaultValue: String
        get() = if (stateHelper.isOwner()) DEFAULT_OWNER else DEFAULT_DRIVER
}
