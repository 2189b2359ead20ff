/*
 * Maps document variations to excluded country strings, and any variation without an entry allows
 * every country.
 */
package com.syvafen.android.data.model.profileverification

class UnallowedCountries : HashMap<DocumentVariation, List<String>>() {

    fun isCountryAllowedFor(variation: DocumentVariation, country: String): Boolean {
        return !(this[variation]?.contains(country) ?: false)
    }

}
