package com.syvafen.android.domain.common

import java.util.Locale

/**
 * The languages the app is offered in, and the language it currently speaks.
 */
object LanguageUtils {

    @JvmField
    val DEFAULT_LOCALE: Locale = Locale.ENGLISH

    @JvmField
    val SUPPORTED_LOCALES: List<Locale> = listOf(
        Locale.ENGLISH,
        Locale.FRENCH,
        Locale.GERMAN,
        Locale("es"),
        Locale("nl"),
        Locale("nb")
    )

    /**
     * The language code of the device's language when the app supports it, else the default's.
     */
    @JvmStatic
    fun getCurrentLanguage(): String {
        val language = Locale.getDefault().language
        return if (SUPPORTED_LOCALES.any { it.language == language }) language else DEFAULT_LOCALE.language
    }

    /**
     * The locale of a tag such as "fr", "fr-BE" or "fr_BE"; [DEFAULT_LOCALE] for none.
     */
    @JvmStatic
    fun forLanguageTag(tag: String?): Locale = forLanguageTag(tag, DEFAULT_LOCALE)

    @JvmStatic
    fun forLanguageTag(tag: String?, defaultLocale: Locale): Locale {
        if (tag.isNullOrBlank()) return defaultLocale
        val locale = Locale.forLanguageTag(tag.trim().replace('_', '-'))
        return if (locale.language.isNullOrEmpty()) defaultLocale else locale
    }
}
