/*
 * Signs the user out, then either switches to another stored account or resets the app. signOut
 * tells the listener the work has started and, when the notificationEnabled preference is set,
 * deregisters the push token first. It then runs the repository sign-out on an IO thread and
 * handles the result on the main thread. On success, completeSignIn updates the account store and
 * then either switches account (possibly through applyAccount and saveCountry, which rewrite
 * country and language preferences and the API client) or clears the device id and resets the app.
 * The success branches and the error handler each call onSignOutDone.
 */
package app.account;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.MotionEvent;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.accounts.model.Account;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.notification.fcm.FirebaseMessagingHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import account.AccountSwitcher;
import app.api.ApiClient;
import app.callbacks.ResultCallback;
import app.services.WebSocketManager;
import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.DisposableHolder;

import content.ContentManager;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ui.PinCodeActivity;

public class AccountSessionManager {
    /**
     * Interface to notify the caller about sign out results and any final actions required.
     * 1. onSignOutStart() - Called when sign out operation begins.
     * 2. onSignOutDone() - Called when sign out operation is completed.
     * 3. onLoggedOut() - Only called when there is not saved sign-in account and final actions
     *                    can be taken to log the user out.
     */
    public interface SignOutListener {
        void onSignOutStart();
        void onSignOutDone();
        void onLoggedOut();
    }

    private final SignOutListener listener;
    private final ContentManager accountStore;
    private final AccountSwitcher cloudService;
    /**
     * X of pointer index 1, truncated to int, from the last three-finger event with action index
     * 0; set back to 0 whenever the pointer count is not three.
     */
    int gestureX = 0;
    int gestureY = 0;

    public AccountSessionManager(SignOutListener listener, ContentManager accountStore,
                                 AccountSwitcher cloudService) {
        this.listener = listener;
        this.accountStore = accountStore;
        this.cloudService = cloudService;
    }

    /**
     * Parses a BCP 47 tag such as "en-US" into a Locale and makes it the JVM default. It then
     * writes the locale into a copy of the current resource configuration and applies that to the
     * context's resources. The layout direction is set too, so right-to-left languages mirror the
     * layout.
     */
    private void applyLocale(Context context, String mAppLanguage) {
        Locale locale = Locale.forLanguageTag(mAppLanguage);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Deregisters the push token through FirebaseMessagingHelper and passes the Boolean outcome to
     * callback; signOut continues the flow from that callback.
     */
    private void registerPushListener(ResultCallback<Boolean> callback) {
        FirebaseMessagingHelper.INSTANCE.deRegisterToken(callback);
    }

    private static void ignoreResult(boolean ignored) {
        // The result of the language update is not used.
    }

    /**
     * Runs on the main thread after the repository sign-out succeeds. With another saved account
     * (checked before the signed-out one is dropped, as AccountPresenter does) and the "country"
     * flag set, onSignOutDone is reached through saveCountry when the stored account has a country,
     * and from applyAccount otherwise. Without one, onSignOutDone is called before onLoggedOut.
     */
    private void completeSignIn(String emrSub, String countryCognitoSub, String mobile,
                                Context context,
                                DataResponse ignored) throws Exception {
        if (accountStore.hasMultipleAccounts()) {
            accountStore.updateAccount(emrSub, countryCognitoSub, mobile);
            // The "country" flag comes from the preferences returned by getPreferences(true); a
            // missing key counts as false and takes the direct switch below.
            if (PreferenceCache.getPreferences(true).getBoolean("country", false)) {
                applyAccount(context, accountStore.getAccount().getEmail(), accountStore.getAccount().getUsername(),
                        accountStore.getAccount().getMobile());
            } else {
                // Switches with the current account's email but the stored profile's mobile and
                // Cognito username, without touching country or language preferences.
                cloudService.switchAccount(accountStore.getAccount().getEmail(),
                        MainApp.appComponents.getResourceManager().getStoredProfile().mobile,
                        MainApp.appComponents.getResourceManager().getStoredProfile().getCognitoUsername());
                listener.onSignOutDone();
            }
        } else {
            accountStore.updateAccount(emrSub, countryCognitoSub, mobile);
            // The device id is removed and the app reset before onSignOutDone and onLoggedOut, so
            // the listener sees the cleared state.
            PreferenceCache.remove(PrefKeys.deviceId);
            MainApp.storageComponents.getApiClient().resetApp(context);
            listener.onSignOutDone();
            listener.onLoggedOut();
        }
    }

    /**
     * The listener is told the operation ended before the throwable is logged under the SIGN_OUT
     * tag; nothing is rethrown.
     */
    private void handleSignOutError(Throwable throwable) throws Exception {
        listener.onSignOutDone();

        AppLogger.errorThrowable(
                LogTags.SIGN_OUT, throwable, "Sign out exception");
    }

    /**
     * The Boolean from deregistration is ignored, so the repository sign-out runs whatever that
     * outcome was.
     */
    private void continueSignOutAfterPush(Context context,
                                          String emrSub, String countryCognitoSub,
                                          String mobile,
                                          Boolean ignored) {
        signOutThenContinue(context, emrSub, countryCognitoSub, mobile);
    }

    /**
     * Writes each country field to its own preference key, with one apply per key, then points the
     * WebSocket manager at the country's socket URL.
     */
    private void saveCountry(Context context, LanguageCountryModel.Countries country , String email) {
        PreferenceCache.getPreferences(true).edit().putString("baseUrlServerless",country.baseUrlServerless).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryBaseURL", country.baseUrl).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryId", country.country_id).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryName", country.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode", country.isoCode3).apply();
        PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", country.isoCode2).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isTelehealthEnable", country.isTelehealthEnabled).apply();
        PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", country.isPinpointEnable).apply();
        PreferenceCache.getPreferences(true).edit().putString("groupName", country.groupName).apply();
        PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", country.serverlessWebSocketUrl).apply();
        WebSocketManager.INSTANCE.setSocketUrl(country.serverlessWebSocketUrl);

        // Resets the current API client's session, drops the stored client, calls ApiClient.init
        // and then clears the static retrofit and api fields; the new country URLs are already in
        // the preferences at this point.
        MainApp.storageComponents.getApiClient().resetSession();
        MainApp.storageComponents.apiClient = null;
        ApiClient.init();
        ApiClient.retrofit = null;
        ApiClient.api = null;
        cloudService.switchAccount(email,
                MainApp.appComponents.getResourceManager().getStoredProfile().mobile,
                MainApp.appComponents.getResourceManager().getStoredProfile().getCognitoUsername());
        listener.onSignOutDone();
    }

    /**
     * Looks up the stored account by the three identifiers. With a country, saveCountry calls
     * onSignOutDone; without one, it is called here. Either way it fires once, before the language
     * step below runs.
     */
    private void applyAccount(Context context, String emrSub , String countryCognitoSub, String mobile) {
        Account account = MainApp.appComponents.getAccountStore().getAccountList().get(emrSub,countryCognitoSub,mobile);

        if (account.getCountry() != null) {
            saveCountry(context,account.getCountry(),emrSub);
        } else {
            listener.onSignOutDone();
        }
    // The language is always saved. The locale and the Sydalio calls apply only when the
    // repository reports Sydalio enabled.
    if(account.getLanguage() !=null) {
            saveLanguage(account.getLanguage());
            if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {

                applyLocale(context, account.getLanguage().languageCulture);

                Sydalio.setLanguage(account.getLanguage().languageCulture);
                Sydalio.update(AccountSessionManager::ignoreResult);
            }
        }

    }

    /**
     * The subscription is registered with DisposableHolder; signOut runs on the IO scheduler,
     * while completeSignIn or handleSignOutError run on the Android main thread.
     */
    private void signOutThenContinue(Context context,String emrSub, String countryCognitoSub,
                                     String mobile) {
        DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().signOut(context)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(dataResponse -> completeSignIn(emrSub, countryCognitoSub, mobile, context, dataResponse)
                        ,
                        this::handleSignOutError));
    }

    /**
     * Stores the language in PinCodeActivity's static module_language and in five preference keys;
     * languageCulture is written under both languageCulture and languageCultureFull.
     */
    private void saveLanguage(LanguageCountryModel.LanguagesBean language) {
        PinCodeActivity.module_language = language.languageCulture;
        PreferenceCache.getPreferences(true).edit().putString("languageId", language.languageId).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageName", language.name).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", language.languageName).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", language.languageCulture).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", language.languageCulture).apply();
    }

    /**
     * Formats timeMillis in the default time zone with English month and day names; for example, 0
     * with "yyyy" gives "1970" under UTC. An invalid pattern is caught and printed, and an empty
     * string is returned.
     */
    public String formatDate(long timeMillis, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);

            Calendar calCurrent = Calendar.getInstance();
            calCurrent.setTimeInMillis(timeMillis);

            return sdf.format(calCurrent.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Returns true only when exactly three pointers are down and the action index is 0, storing
     * pointer 1's x. With three pointers and any other index it returns false and keeps the stored
     * values. Any other pointer count resets both coordinates.
     */
    public boolean detectThreeFingerTouch(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        if (pointerCount == 3) {
            // With three pointers down, remember the x position of the second pointer.
            int actionIndex = event.getActionIndex();
            if (actionIndex == 0) {
                // The cast truncates toward zero, so 120.7 is stored as 120.
                gestureX = (int) event.getX(1);

                return true;
            } else {
                return false;
            }
        }

        gestureX = 0;
        gestureY = 0;
        return false;
    }

    /**
     * onSignOutStart fires synchronously before any work; if the notificationEnabled preference is
     * absent it counts as FALSE, and deregistration is skipped.
     */
    public void signOut(Context context,
                        String emrSub,
                        String countryCognitoSub,
                        String mobile) {
        listener.onSignOutStart();

        if(PreferenceCache.getOrDefault(PrefKeys.notificationEnabled, Boolean.FALSE)) {
            registerPushListener(result ->
                    continueSignOutAfterPush(context, emrSub, countryCognitoSub, mobile, result));
        } else {
            signOutThenContinue(context, emrSub, countryCognitoSub, mobile);
        }
    }
}
