package app.services

import android.content.res.Configuration
import android.content.res.Resources
import app.session.PreferenceCache
import com.sydalio.android.Sydalio
import com.thread.TURBO.MainApp
import com.thread.TURBO.model.LanguageCountryModel
import java.util.Locale
import org.talberia.backbone.ui.PinCodeActivity

object LanguageManager {

    /**
     * Applies the given language code to Java's [Locale] and updates [Resources] configuration accordingly.
     */
    fun applyLocale(language: String) {
        // The string is parsed as a language tag, so a tag such as "en-US" is split into
        // language and region.
        val locale = Locale.forLanguageTag(language.replace('_', '-'))
        Locale.setDefault(locale)
        val res: Resources = MainApp.appContext.resources
        val config: Configuration = Configuration(res.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        res.updateConfiguration(config, res.displayMetrics)
    }

    /**
     * Switches language based on the specified language object and updates Sydalio's language as well.
     */
    fun switchLanguage(language: LanguageCountryModel.LanguagesBean) {
        val languageCulture = language.languageCulture
        applyLocale(languageCulture)
        // Sydalio receives the same culture string that was applied to Locale above.
        Sydalio.setLanguage(language.languageCulture)
        Sydalio.update { isUpdated: Boolean -> onSydalioUpdated(isUpdated) }
    }

    // Nothing to do once Sydalio has finished.
    private fun onSydalioUpdated(isUpdated: Boolean) {
    }


    fun saveLanguage(languagesBean: LanguageCountryModel.LanguagesBean) {
        // Also sets PinCodeActivity's static language so it follows the saved choice.
        PinCodeActivity.module_language = languagesBean.languageCulture
        PreferenceCache.getPreferences(true).edit().putString("languageId", languagesBean.languageId).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageName", languagesBean.name).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languagesBean.languageName).apply()
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", languagesBean.languageCulture).apply()
        // languageCulture and languageCultureFull always receive the same value.
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languagesBean.languageCulture).apply()
    }
}
