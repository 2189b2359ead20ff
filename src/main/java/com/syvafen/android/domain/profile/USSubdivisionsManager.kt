/*
 * Loads US subdivisions from a raw JSON resource into Country objects at construction. A name
 * array is kept in the same order, so adapter positions map straight to codes through
 * getSubdivisionCode and back through getSubdivisionIndex.
 */
package com.syvafen.android.domain.profile

import android.content.Context
import android.widget.ArrayAdapter
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.Country
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import java.io.InputStreamReader

class USSubdivisionsManager(context: Context) {

    private val subdivisions = loadSubdivisions(context)
    private val subdivisionNames = createCountryNames(subdivisions)

    /**
     * getOrNull gives null for negative or too-large positions.
     */
    fun getSubdivisionCode(position: Int): String? = subdivisions.getOrNull(position)?.code

    fun getSubdivisionsAdapter(context: Context): ArrayAdapter<*> = ArrayAdapter(
        context, R.layout.list_item_profile_country, subdivisionNames
    )

    fun getSubdivisionIndex(code: String?) = getSubdivisionPositionByCode(code, subdivisions)

    private fun getSubdivisionPositionByCode(code: String?, subdivisions: List<Country>): Int {
        // A null code is compared like any other and matches the first entry whose code is null.
        // Otherwise the result is -1.
        subdivisions.forEachIndexed { index, country ->
            if (country.code == code) return index
        }
        return -1
    }

    private fun createCountryNames(subdivisions: List<Country>): Array<String>
            = subdivisions.map { it.name }.toTypedArray()

    private fun loadSubdivisions(context: Context): List<Country> {
        val gson = Gson()
        val subdivisionsType = object : TypeToken<List<Country>>() {
        }.type
        // use closes the reader and the stream even when parsing throws.
        return context.resources.openRawResource(R.raw.subdivisions_us).use {
            JsonReader(InputStreamReader(it)).use { reader ->
                gson.fromJson<List<Country>>(reader, subdivisionsType)
            }
        }
    }

}
