package com.solvito.sports.util

import android.content.Context
import com.solvito.sports.App
import java.util.Locale

/**
 * The chosen locale lives in its own preferences file, so a logout (which clears PrefsDefault)
 * keeps the language.
 */
object LanguageUtil {
    /**
     * A null context falls back to the application.
     */
    private fun prefs(context: Context?) =
        (context ?: App.INSTANCE).getSharedPreferences("language", Context.MODE_PRIVATE)

    /**
     * The saved locale, or null when none was chosen yet.
     */
    fun getLocale(context: Context?): Locale? =
        prefs(context).getString("locale", null)?.let { Locale.forLanguageTag(it) }

    fun getCurrentLocale(context: Context?): Locale = getLocale(context) ?: Locale.getDefault()

    /**
     * Saves [locale] and applies it to the resources of [context]; true when it differs from the
     * saved one.
     */
    fun updateLocale(context: Context, locale: Locale): Boolean {
        // The check comes before saving, so the first choice ever counts as a change.
        val changed = getLocale(context) != locale
        // Stored as a language tag and read back with Locale.forLanguageTag.
        prefs(context).edit().putString("locale", locale.toLanguageTag()).apply()
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        // This changes only this context's resources; other open activities keep theirs until they
        // are recreated.
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return changed
    }
}
