package com.pririlin.moco360.base.view

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies the app language chosen in settings.
 */
object LocaleManager {

    /**
     * Makes languageCode ("en", "vi", "pt-BR"...) the default locale, applies it to the resources
     * of context and returns a context whose configuration uses it (for attachBaseContext).
     */
    fun updateResource(context: Context, languageCode: String): Context {
        val locale = Locale.forLanguageTag(languageCode.replace('_', '-'))
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
        return context.createConfigurationContext(config)
    }
}
