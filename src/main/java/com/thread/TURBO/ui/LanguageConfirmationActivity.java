package com.thread.TURBO.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.onboarding.OnboardingActivity;

import app.api.ApiClient;
import app.session.PreferenceCache;

import app.base.BaseActivity;

@SuppressLint("NonConstantResourceId")
public class LanguageConfirmationActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read when an intent is built, so set it before calling createIntentWithCountry or newIntent.
     * Both copy its current value into the "is_from_profile_with_global" extra.
     */
    public static boolean isFromProfileWithGlobal = false;

    /**
     * Returns false until the "language" preference is stored. On this screen it is stored only
     * when Next is tapped while isSydalioEnable() is true.
     */
    public static boolean isLanguageConfirmed (){

       return PreferenceCache.getPreferences(true).getBoolean("language", false);
    }




    public static Intent createIntentWithCountry(Context context, String title, String countryTitle)
    {
        Intent intent = new Intent(context, LanguageConfirmationActivity.class);
        intent.putExtra("LanguageConfirmationActivity.ExtraTitle", title);
        intent.putExtra("LanguageConfirmationActivity.CountryTitle", countryTitle);
        intent.putExtra("is_from_profile_with_global", isFromProfileWithGlobal);
        return intent;
    }

    /**
     * Bolds two ranges: the first occurrence of text, and the range from boldStart up to but not
     * including the last character. Example: for "in Spain, Spanish." with boldStart 3, "Spain,
     * Spanish" is bold and the final "." is not. Callers pass text found in mText and a boldStart
     * inside it.
     */
    private void highlightSpans(String mText, String text, int boldStart) {
        TextView mHighlightSpansTxt = findViewById(R.id.confirmation_desc);
        SpannableString text3 = new SpannableString(mText);
        text3.setSpan(new StyleSpan(Typeface.BOLD), mText.indexOf(text), mText.indexOf(text) + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text3.setSpan(new StyleSpan(Typeface.BOLD), boldStart, mText.length()  -1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Sydalio.setText(mHighlightSpansTxt, text3);

    }

    private void sendAppLaunchEvent()
    {
        AnalyticsEvent appLaunchEvent = MainApp.appComponents.analyticsManager(this).getPinpointManager().getAnalyticsClient().createEvent(Events.Event.APP_LAUNCH.name())
                .withAttribute("CATEGORY", Events.Category.ON_BOARDING.name())
                .withAttribute("SUB_CATEGORY", Events.SubCategory.SPLASH.name());

        MainApp.appComponents.analyticsManager(this).recordEvent(appLaunchEvent);
    }

    public static Intent newIntent(Context context, String title)
    {
        Intent intent = new Intent(context, LanguageConfirmationActivity.class);
        intent.putExtra("LanguageConfirmationActivity.ExtraTitle", title);
        intent.putExtra("is_from_profile_with_global", isFromProfileWithGlobal);
        return intent;
    }


    protected void goToOnboarding()
    {
        Intent intent = new Intent(this, OnboardingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }


    @Override
    public void onBackPressed() {
        // Back always goes to the selection screen rather than the previous activity. It forwards
        // the draft-language flag and forces "is_from_profile_with_global" to true.
        Intent intent = new Intent(this, CountryAndLanguageSelectionActivity.class).putExtra("isRefresh", false).putExtra("is_from_profile_with_global", true);
        intent.putExtra("IS_DRAFT_LANGUAGE_AVAILABLE", getIntent().getBooleanExtra("IS_DRAFT_LANGUAGE_AVAILABLE", false));
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnChangeLang:

                Intent intent = new Intent(this, CountryAndLanguageSelectionActivity.class).putExtra("isRefresh", false).putExtra("is_from_profile_with_global", true);
                intent.putExtra("IS_DRAFT_LANGUAGE_AVAILABLE", getIntent().getBooleanExtra("IS_DRAFT_LANGUAGE_AVAILABLE", false));
                startActivity(intent);
                finish();
                break;
            case R.id.btn_next:

                // The language flag is stored only when isSydalioEnable() is true. The country
                // flag below is always stored.
                if(MainApp.storageComponents.getApiClient().isSydalioEnable())
                {
                    PreferenceCache.getPreferences(true).edit().putBoolean("language", true).apply();
                }

                CountryAndLanguageSelectionActivity.isExiting = true;
                PreferenceCache.getPreferences(true).edit().putBoolean("country", true).apply();


                // Without the instance-app flag, the session is reset and both the API client
                // fields and analytics are rebuilt before a new session and launch event start.
                // With the flag, only the API client is rebuilt.
                if (!MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
                    MainApp.storageComponents.getApiClient().resetSession();
                    ApiClient.retrofit = null;
                    ApiClient.api = null;
                    // Cleared before initAnalytics so the session start and launch event below run
                    // after the reinitialisation.
                    MainApp.appComponents.analyticsManager(this).pinpointManager = null;
                    MainApp.appComponents.initAnalytics(this);
                    MainApp.appComponents.getScheduleManager().updateStartTime("APP_SESSION_DURATION");
                    MainApp.appComponents.analyticsManager(this).startSession();
                    sendAppLaunchEvent();
                }
                else
                {
                    ApiClient.retrofit = null;
                    ApiClient.api = null;
                    ApiClient.init();
                }
                goToOnboarding();
                finish();
                break;
        }
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_language_confirmation);
        Button changeLangBtn = findViewById(R.id.btnChangeLang);
        Button nextBtn = findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
        changeLangBtn.setOnClickListener(this);
        String title = getIntent().getStringExtra("LanguageConfirmationActivity.ExtraTitle");
        String countryTitle = getIntent().getStringExtra("LanguageConfirmationActivity.CountryTitle");
        String desc = Sydalio.getString(getResources(), R.string.country_language_confirmation_desc);
        boolean isContains = countryTitle != null && desc.contains("[countryID]") && desc.contains("[langID]");
        String languageCulture = PreferenceCache.getPreferences(true).getString("languageCulture", null);
        // When the country title extra is absent, mCountryId is null. Spaces become underscores and the title is
        // upper-cased, so "United States" gives the key "COUNTRY_UNITED_STATES". The raw title is
        // the second argument.
        String mCountryId = countryTitle == null ? null : Sydalio.getString("COUNTRY_" + countryTitle.replaceAll(" ", "_").toUpperCase(), countryTitle);
        // The key uses the stored languageCulture, but the second argument reads a
        // "languageCulture" intent extra. Neither intent builder in this class puts that extra.
        String mLangDisplayName = Sydalio.getString("LANGUAGE_" + languageCulture, getIntent().getStringExtra("languageCulture"));
        // The description is rewritten only when the country title extra is present and the template has both placeholders. Otherwise the
        // view keeps its layout text.
        if(isContains) {
            String replacedStr = desc.replace("[countryID]", mCountryId).replace("[langID]", mLangDisplayName);
            highlightSpans(replacedStr, mLangDisplayName, replacedStr.lastIndexOf(mCountryId));
        }
    }



}
