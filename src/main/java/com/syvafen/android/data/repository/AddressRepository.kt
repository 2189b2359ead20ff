package com.syvafen.android.data.repository

import android.content.Context
import com.syvafen.android.data.model.AutoCompleteResponse
import com.syvafen.android.data.model.AutoCompleteResult
import com.google.gson.reflect.TypeToken

/**
 * The addresses the user picked before, kept on the device (most recent first, one entry per
 * place id, at most MAX_HISTORY), offered again by the address picker and used by the search when
 * the location can't be had.
 */
class AddressRepository(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val gson = AbstractRepository.getGsonBuilder().create()
    private val listType = object : TypeToken<List<AutoCompleteResult>>() {}.type

    fun getAddressHistory(): AutoCompleteResponse =
        AutoCompleteResponse.builder().results(readHistory()).build()

    fun contains(result: AutoCompleteResult): Boolean =
        readHistory().any { it.id == result.id }

    fun addAddressHistory(result: AutoCompleteResult) {
        val history = listOf(result) + readHistory().filter { it.id != result.id }
        preferences.edit().putString(KEY_HISTORY, gson.toJson(history.take(MAX_HISTORY), listType)).apply()
    }

    private fun readHistory(): List<AutoCompleteResult> {
        val json = preferences.getString(KEY_HISTORY, null) ?: return emptyList()
        return try {
            gson.fromJson<List<AutoCompleteResult>>(json, listType) ?: emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }
    }

    private companion object {
        const val PREFERENCES = "address_history"
        const val KEY_HISTORY = "addresses"
        const val MAX_HISTORY = 5
    }
}
