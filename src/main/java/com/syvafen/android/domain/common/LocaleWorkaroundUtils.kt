package com.syvafen.android.domain.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Some system components (a WebView's first creation, notably) put the process's resources back
 * to the system language; a screen's context is given the app's language again here.
 */
object LocaleWorkaroundUtils {

    @JvmStatic
    fun fixContext(context: Context): Context {
        val locale = Locale.getDefault()
        val configuration = context.resources.configuration
        if (configuration.locales.isEmpty || configuration.locales[0] == locale) return context
        val fixed = Configuration(configuration)
        fixed.setLocale(locale)
        return context.createConfigurationContext(fixed)
    }
}
