/*
 * Overrides the configuration and context for content, so resource lookups inside it use the
 * chosen locale; each is rebuilt only when its inputs change.
 */
package org.callalia.android.i18n

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import java.util.Locale

/** Gives content a configuration and context in the tag's locale (empty: the system's). */
@Composable
fun AppLocaleProvider(locale: String, content: @Composable () -> Unit) {
    val context = LocalContext.current
    val base = LocalConfiguration.current
    val configuration = remember(locale, base) {
        // An empty tag keeps the base locale; a tag such as de selects German.
        Configuration(base).apply { if (locale.isNotEmpty()) setLocale(Locale.forLanguageTag(locale)) }
    }
    val localized = remember(configuration, context) { context.createConfigurationContext(configuration) }
    CompositionLocalProvider(LocalConfiguration provides configuration, LocalContext provides localized, content = content)
}
