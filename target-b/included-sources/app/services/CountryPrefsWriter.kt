package app.services

import app.session.PreferenceCache
import com.thread.TURBO.model.LanguageCountryModel

object CountryPrefsWriter {
    /**
     * Persists country-related data into preferences.
     */
    fun saveCountry(country: LanguageCountryModel.Countries) {
        // Each key gets its own editor and apply(), so the values are not written as one atomic
        // batch.
        PreferenceCache.getPreferences(true).edit().putString("countryId", country.country_id).apply()
        PreferenceCache.getPreferences(true).edit().putString("countryName", country.name).apply()
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode", country.isoCode3).apply()
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", country.isoCode2).apply()
        PreferenceCache.getPreferences(true).edit().putString("baseUrlServerless", country.baseUrlServerless).apply()
        PreferenceCache.getPreferences(true).edit().putString("countryBaseURL", country.baseUrl).apply()
        PreferenceCache.getPreferences(true).edit().putBoolean("isTelehealthEnable", country.isTelehealthEnabled).apply()
        PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", country.isPinpointEnable).apply()
        // WebSocketManager.getSocketUrl falls back to this key when no socket base URL override is
        // stored.
        PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", country.serverlessWebSocketUrl).apply()
        PreferenceCache.getPreferences(true).edit().putString("groupName", country.groupName).apply()
    }


}
