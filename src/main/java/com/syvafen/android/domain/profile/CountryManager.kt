/*
 * Loads a country list from a raw JSON resource once at construction and exposes it as two
 * parallel views: the full list, and the subset whose phone prefix is not empty. Each view has a
 * name array that backs an ArrayAdapter, and positions in that adapter map back to country codes
 * through the matching getter. Kotlin runs property initialisers top to bottom, so countries must
 * stay above the fields derived from it. Positions from the phone adapter must be resolved with
 * the phone methods, since the two views index differently.
 */
package com.syvafen.android.domain.profile

import android.content.Context
import android.text.TextUtils
import android.widget.ArrayAdapter
import com.zalnorex.voiturelib.R
import com.syvafen.android.data.model.Country
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import java.io.InputStreamReader
import org.apache.commons.io.IOUtils

class CountryManager(context: Context) {

    /**
     * Each new CountryManager reads and parses the resource again.
     */
    private val countries = loadCountries(context)
    /**
     * Keeps the original order, so indexes shift. For example, if the second country has no
     * prefix, the third country is index 1 here but index 2 in countries.
     */
    private val phoneCountries = filterNonPhoneCountries(countries)
    val countryNames = createCountryNames(countries)
    private val phoneCountryNames = createCountryNamesWithPhonePrefix(phoneCountries)

    /**
     * Negative or too-large positions, such as -1 from a lookup miss, give null instead of
     * throwing.
     */
    fun getPhoneCountryCode(position: Int): String? = if (position in 0 until phoneCountries.size) {
        phoneCountries[position].code
    } else null

    fun getCountryCode(position: Int): String? = if (position in 0 until countries.size) {
        countries[position].code
    } else null

    fun getCountryAdapter(context: Context): ArrayAdapter<*> = ArrayAdapter(
        context, R.layout.list_item_profile_country, countryNames
    )

    fun getPhoneCountryAdapter(context: Context): ArrayAdapter<*> = ArrayAdapter(
        context, R.layout.list_item_profile_country, phoneCountryNames
    )

    fun getPhoneCountryIndex(countryCode: String?) = getCountryPositionByCode(countryCode, phoneCountries)

    fun getCountryIndex(countryCode: String?) = getCountryPositionByCode(countryCode, countries)

    /**
     * A linear scan that returns the first match, so duplicate codes resolve to the earliest
     * entry. A null or unknown code gives -1.
     */
    private fun getCountryPositionByCode(countryCode: String?, countries: List<Country>): Int {
        if (countryCode == null) return -1
        (0 until countries.size).forEach {
            if (countryCode == countries[it].code) return it
        }
        return -1
    }

    private fun createCountryNamesWithPhonePrefix(countries: List<Country>): kotlin.Array<String> {
        val result = Array(countries.size) { "" }
        for (i in countries.indices) {
            result[i] = countries[i].nameWithPhonePrefix
        }
        return result
    }

    private fun createCountryNames(countries: List<Country>): kotlin.Array<String> {
        val result = Array(countries.size) { "" }
        for (i in countries.indices) {
            result[i] = countries[i].name
        }
        return result
    }

    private fun filterNonPhoneCountries(countries: List<Country>): List<Country> {
        val phoneCountries = ArrayList<Country>(countries.size)
        // TextUtils.isEmpty treats null and "" alike, so countries with either are left out.
        countries.filterTo(phoneCountries) { !TextUtils.isEmpty(it.phonePrefix) }
        return phoneCountries
    }

    private fun loadCountries(context: Context): List<Country> {
        val inputStream = context.resources.openRawResource(R.raw.countries)
        val jsonReader = JsonReader(InputStreamReader(inputStream))
        val countryType = object : TypeToken<List<Country>>() {

        }.type
        // Gson fills each Country from one element of the JSON array.
        val result: List<Country> = Gson().fromJson(jsonReader, countryType)

        // closeQuietly swallows any IOException raised while closing.
        IOUtils.closeQuietly(jsonReader)
        IOUtils.closeQuietly(inputStream)

        return result
    }

}
