package app.services

import android.content.Context
import app.session.PreferenceCache
import com.thread.TURBO.MainApp

object CountryChecker {
    fun isSignedInWithCountry(context: Context): Boolean {
        // True only when signed in and the stored "country" flag is set; a missing flag reads as
        // false.
        return MainApp.storageComponents.getApiClient().isSignedIn(context)
                && PreferenceCache.getPreferences(true).getBoolean("country", false)
    }
}
