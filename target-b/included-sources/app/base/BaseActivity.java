package app.base;

import android.app.Dialog;

import org.talberia.backbone.ui.PinCodeActivity;

import app.api.ApiClient;
import app.session.PreferenceCache;

/**
 * Base of the app's screens: a pin-protected activity that also tracks the dialog it is showing.
 */
public class BaseActivity extends PinCodeActivity {

    /**
     * The dialog currently shown by this screen, or null when none is open.
     */
    public Dialog activeDialog;

    /**
     * True when the API client exists and was built for the country base URL stored now. After a
     * country change the client still points at the old URL and has to be rebuilt.
     */
    public boolean isApiClientValid() {
        if (ApiClient.retrofit == null || ApiClient.api == null) {
            return false;
        }
        String countryBaseUrl = PreferenceCache.getPreferences(true).getString("countryBaseURL", "");
        return countryBaseUrl.isEmpty() || ApiClient.retrofit.baseUrl().toString().startsWith(countryBaseUrl);
    }
}
