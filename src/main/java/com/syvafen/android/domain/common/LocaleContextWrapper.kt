package com.syvafen.android.domain.common

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/**
 * A context whose resources can be switched to another language (a rental's, say) and back,
 * leaving the wrapped context's own resources untouched.
 */
class LocaleContextWrapper(base: Context) : ContextWrapper(base) {

    private var localizedContext: Context? = null

    /**
     * Resources read through this wrapper use [languageTag] (e.g. "fr", "nb-NO"), until
     * [rollbackLocale]; none keeps the current language.
     */
    fun setLocale(languageTag: String?) {
        if (languageTag.isNullOrBlank()) return
        val locale = LanguageUtils.forLanguageTag(languageTag, baseContext.resources.configuration.locales[0])
        val configuration = Configuration(baseContext.resources.configuration)
        configuration.setLocale(locale)
        localizedContext = baseContext.createConfigurationContext(configuration)
    }

    fun rollbackLocale() {
        localizedContext = null
    }

    /**
     * Whether the language in use is Norwegian or the region Norway.
     */
    fun isNorwayLocale(): Boolean {
        val locale: Locale = resources.configuration.locales[0]
        return locale.country.equals("NO", ignoreCase = true) ||
            locale.language in setOf("nb", "nn", "no")
    }

    override fun getResources(): Resources = localizedContext?.resources ?: super.getResources()
}
