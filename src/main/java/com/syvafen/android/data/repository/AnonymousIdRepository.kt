/*
 * Hands out a stable anonymous identifier kept in a private preferences file. The first time no id
 * is stored, a random UUID is generated and saved, and later reads return that stored value.
 */
package com.syvafen.android.data.repository

import android.content.Context
import java.util.UUID

class AnonymousIdRepository(context: Context) {

    private val sharedPrefExperiment = context.getSharedPreferences("com.syvafen.settings.anonymous", Context.MODE_PRIVATE)

    /**
     * Every read goes to the preferences, and a new UUID is created only when nothing has been
     * stored yet.
     */
    val anonymousId: String
        get() = sharedPrefExperiment.getString(ANONYMOUS_ID, null)
            ?: createAnonymousId()

    private fun createAnonymousId() = UUID.randomUUID().toString().also {
        saveAnonymousId(it)
    }

    private fun saveAnonymousId(id: String) {
        // The edit is committed with apply(), which writes to memory right away and to disk
        // asynchronously.
        sharedPrefExperiment.edit().apply {
            putString(ANONYMOUS_ID, id)
        }.apply()
    }

    companion object {
        private const val ANONYMOUS_ID = "anonymous_id"
    }
}
