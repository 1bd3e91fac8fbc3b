package com.thread.TURBO.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.onboarding.OnboardingActivity;

import java.util.ArrayList;

import app.session.PreferenceCache;
import model.ConnectionInfo;
import model.RequestInfo;

/**
 * Launcher and target of notification taps. Holds the country and language lists that the
 * selection screens share (null until loaded), and routes: a signed-in participant with a
 * downloaded configuration goes to MainActivity with the tap's extras
 * (AlertReceiver.KEY_NOTIFICATION_ID, task_id); otherwise the participant chooses a country and
 * language first, or, where the study offers no such choice, starts onboarding.
 */
public class SplashActivity extends AppCompatActivity {
    public static ArrayList<LanguageCountryModel.LanguagesBean> languages;
    public static ArrayList<LanguageCountryModel.LanguagesBean> languageBeans;
    public static ArrayList<LanguageCountryModel.LanguagesBean> allLanguageBeans;
    public static ArrayList<LanguageCountryModel.Countries> countries;
    public static ArrayList<LanguageCountryModel.Countries> activeCountryBeans;
    public static ArrayList<LanguageCountryModel.Countries> allCountryBeans;
    public static ArrayList<RequestInfo> languageModels;
    public static ArrayList<RequestInfo> allLanguageModels;
    public static ArrayList<ConnectionInfo> countryModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens after this one use the app's components; before the study configuration
        // is downloaded MainApp has not built them, nor has the provider taken their session
        // store (sign-up's consent and registration steps keep the signed consents in it).
        if (MainApp.appComponents == null) {
            ((MainApp) getApplication()).initComponents();
        }
        if (!((MainApp) getApplication()).isConfigurationDownloaded()) {
            MainApp.storageComponents.getApiClient().initializeServices();
        }
        Intent go;
        if (((MainApp) getApplication()).isConfigurationDownloaded()
                && MainApp.storageComponents.getApiClient().isSignedIn(this)) {
            go = new Intent(this, MainActivity.class);
            if (getIntent().getExtras() != null) {
                go.putExtras(getIntent().getExtras());
            }
        } else if (PreferenceCache.getPreferences(true).getBoolean("country", true)) {
            // A fresh install has not learnt yet whether the study offers a choice: it asks.
            go = new Intent(this, CountryAndLanguageSelectionActivity.class);
            go.putExtra("isRefresh", false);
        } else {
            go = new Intent(this, OnboardingActivity.class);
        }
        startActivity(go);
        finish();
    }
}
