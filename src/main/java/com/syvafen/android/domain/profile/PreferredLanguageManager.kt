/*
 * Sorts the supported locales by display name once per instance. That single order backs both the
 * adapter labels and the index lookups, so adapter positions and locale indexes line up.
 */
package com.syvafen.android.domain.profile

import android.content.Context
import android.widget.ArrayAdapter
import com.zalnorex.voiturelib.R
import com.syvafen.android.domain.common.LanguageUtils
import java.util.Locale

class PreferredLanguageManager {

    /**
     * displayName is localised in the default locale at construction, so the order follows that
     * language.
     */
    private val sortedLocales = LanguageUtils.SUPPORTED_LOCALES.sortedBy { it.displayName }

    fun getPreferredLanguageAdapter(context: Context): ArrayAdapter<String> {
        val languageNames = ArrayList<String>(sortedLocales.size)
        sortedLocales.forEach { locale ->
            languageNames.add(locale.displayName)
        }
        return ArrayAdapter(context, R.layout.list_item_profile_country, languageNames)
    }

    fun getPreferredLanguageByIndex(index: Int) = sortedLocales.getOrNull(index)

    fun getPreferredLanguageIndexByLocale(locale: Locale): Int {
        sortedLocales.forEachIndexed { index, loopLocale ->
            if (loopLocale == locale) return index
        }
        return -1
    }

}
