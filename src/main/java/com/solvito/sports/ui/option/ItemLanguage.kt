/*
 * Pairs a display name with the Locale it selects in the language list.
 */
package com.solvito.sports.ui.option

import java.util.Locale

data class ItemLanguage(val name: String, val locale: Locale)
