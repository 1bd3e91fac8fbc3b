/*
 * Screen where the user picks a study country and language before moving on to
 * LanguageConfirmationActivity. Lists come from static caches on SplashActivity or, when those are
 * null, from a config request whose JSON is parsed into language and country beans, turned into
 * RequestInfo and ConnectionInfo items and written back to the caches. Choices arrive as EventBus
 * events from the list fragments, are stored in PreferenceCache, and a language choice switches
 * Sydalio's language and then restarts this activity with isRefresh false. The Next button is
 * enabled only once both a country name and a language name are set, and the EventBus registration
 * made in onCreate is released in onDestroy or restartActivity.
 */
package com.thread.TURBO.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applogger.AppLogger;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.IRBScreen.SignInForIRBDocumentActivity;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.Countrylistmodel;
import com.thread.TURBO.model.LanguageCountryModel;
import com.thread.TURBO.model.Languagelistmodel;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.CountryListFragment;
import com.thread.TURBO.ui.fragment.CountryLanguageSelection.LanguageListFragment;
import com.thread.TURBO.utils.RTLSupport;

import app.api.ApiClient;
import app.services.WebSocketManager;
import app.session.PreferenceCache;

import app.base.BaseActivity;

import events.CountrySelectedEvent;
import events.LanguageSelectedEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.ConnectionInfo;
import model.RequestInfo;

import okhttp3.ResponseBody;

import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * This is used to set CountryAndLanguageSelectionActivity view.
 */
public class CountryAndLanguageSelectionActivity extends BaseActivity implements View.OnClickListener {

    public static String pendingLocale;
    /**
     * Read from the launching intent and passed on to the confirmation screen; when true, every
     * country is listed, including those whose only languages are drafts.
     */
    public static boolean draftLanguageAvailable;
    private LinearLayout languageContainer, countryContainer;
    private RelativeLayout fragmentFrame;
    /**
     * Set true on back, Next, close and destroy, and set false only in restartActivity, so a
     * self-restart can be told apart from leaving the screen.
     */
    public static boolean isExiting;
    private TextView languageTitle, languageValue, countryTitle, countryValue;
    /**
     * From the "isRefresh" extra. When true, applySavedSelection blanks stored country and
     * language keys and skips restoring the last choices; restartActivity always relaunches with
     * it false.
     */
    private boolean isRefresh;
    private ArrayList<LanguageCountryModel.LanguagesBean> languageList;
    private ArrayList<LanguageCountryModel.Countries> countryList;
    /**
     * Usually points at the same list object as SplashActivity.languageModels rather than a copy,
     * because most methods reassign it from that field.
     */
    public ArrayList<RequestInfo> languageItems;
    public ArrayList<RequestInfo> allLanguageItems;
    public ArrayList<ConnectionInfo> countryItems;
    /**
     * Every country from the config, draft-only ones included; onCountryListLoaded falls back to
     * it when the per-language country request returns nothing.
     */
    private ArrayList<LanguageCountryModel.Countries> allCountries;
    /**
     * Every language from the config; onLanguagesLoaded falls back to it when the per-country
     * language request returns nothing.
     */
    private ArrayList<LanguageCountryModel.LanguagesBean> allLanguages;
    private ImageView arrowCountry, arrowLanguage;
    private Button nextButton;
    private String selectedLanguageName, selectedCountryName;
    private boolean isFromProfileWithGlobal;
    private ProgressDialog progressDialog;
    int touchX = 0;
    int gestureState = 0;
    /**
     * Zero means the sign-in screen has not been opened yet; otherwise it is the millisecond time
     * of the last opening, used to throttle openSignInForIrb.
     */
    private long lastSignInTime = 0;

    /**
     * With more than one item, counts those whose isDraft is false; with zero or one item, it
     * returns the size unchanged. Example: [draft, live, live] gives 2, while [draft] alone gives
     * 1.
     */
    private int countNonDraftLanguages(ArrayList<RequestInfo> languageItems) {
        int count = 0;
        if (languageItems.size() > 1) {
            ArrayList<RequestInfo> nonDraft = new ArrayList<>();
            for (RequestInfo item : languageItems) {
                if (!item.isDraft()) {
                    nonDraft.add(item);
                }
            }
            count = nonDraft.size();
        } else {
            count = languageItems.size();
        }

        return count;
    }

    /**
     * The activity's base context can only be attached once, before onCreate, so the
     * Sydalio-wrapped context has to be handed to super here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context ctx = Sydalio.wrap(newBase);
        super.attachBaseContext(ctx);
    }

    /**
     * Every touch is handed to Sydalio first; the result returned is only that of the normal
     * dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        Sydalio.dispatchTouchEvent(e, this);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Works on a copy of the current configuration, then sets both the JVM default locale and the
     * layout direction, so right-to-left languages mirror the layout. The code is read as a
     * language tag: a tag such as "de-DE" is split into language and region.
     */
    public void setAppLocale(String localeCode) {
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = new Configuration(resources.getConfiguration());
        Locale locale = Locale.forLanguageTag(localeCode);
        Locale.setDefault(locale);
        config.locale = locale;
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, dm);
    }

    /**
     * Re-reads the item lists from the SplashActivity caches and does nothing unless the country
     * list is non-empty and the language list is non-null. With one country or one language, that
     * item is selected and saved; with several, the labels are greyed and, on refresh, stored
     * choices are blanked. The last choices are then restored from preferences unless refreshing.
     */
    public void applySavedSelection() {

        languageItems = new ArrayList<>();
        languageItems = SplashActivity.languageModels;
        countryItems = new ArrayList<>();
        countryItems = SplashActivity.countryModels;
        if (countryItems != null && countryItems.size() > 0 && languageItems != null) {


            if (countryItems.size() > 1) {

                countryTitle.setTextColor(getResources().getColor(R.color.dark_gray));
                countryValue.setTextColor(getResources().getColor(R.color.dark_gray));


                // On refresh the stored country keys are blanked, so none of the earlier country's
                // values remain in preferences until a new country is picked.
                if (isRefresh) {
                    PreferenceCache.getPreferences(true).edit().putString("countryId", "").apply();
                    PreferenceCache.getPreferences(true).edit().putString("groupName", "").apply();
                    PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", false).apply();
                    PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", "").apply();
                    PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", "").apply();
                }
            } else {
                // Example: "United States" becomes the key "COUNTRY_UNITED_STATES", looked up
                // through Sydalio with the raw name as the second argument; the stored name stays
                // the raw one.
                String key = "COUNTRY_" + countryItems.get(0).getName().replaceAll(" ", "_").toUpperCase();
                String country = Sydalio.getString(key, countryItems.get(0).getName());
                Sydalio.setText(countryValue, country);
                selectedCountryName = countryItems.get(0).getName();
                // Position 0 is the only country, so every country key and the socket URL are
                // written without the user opening the list.
                saveCountrySelection(0);
            }

            if (languageItems.size() > 1) {
                languageTitle.setTextColor(getResources().getColor(R.color.dark_gray));
                languageValue.setTextColor(getResources().getColor(R.color.dark_gray));
                // The "language" flag is set only when at least two non-draft languages exist; it
                // is never reset to false here.
                if(countNonDraftLanguages(languageItems)>1)
                {
                    PreferenceCache.getPreferences(true).edit().putBoolean("language", true).apply();
                }
                if (isRefresh) {
                    PreferenceCache.getPreferences(true).edit().putString("languageId", "").apply();
                    PreferenceCache.getPreferences(true).edit().putString("countryName", "").apply();
                    PreferenceCache.getPreferences(true).edit().putString("languageName", "").apply();
                    PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", "").apply();
                }



                // After a refresh this key has just been blanked, so the device language is always
                // chosen then. That path saves with isFromRestore false and so ends in a restart.
                String savedLanguage = PreferenceCache.getPreferences(true).getString("languageDisplayName", "");

                if (savedLanguage.equals("")) {
                    selectDeviceLanguage();
                }

            } else if (languageItems.size() == 1) {
                Sydalio.setText(languageValue, languageItems.get(0).getDisplayName());
                selectedLanguageName = languageItems.get(0).getDisplayName();
                // isFromRestore true stores the keys without switching Sydalio or restarting,
                // which is why Sydalio and the app locale are updated here directly, and only when
                // Sydalio is enabled.
                saveLanguageSelection(0, true);
                if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                    PinCodeActivity.module_language = languageItems.get(0).getLanguageCulture();
                    Sydalio.setLanguage(languageItems.get(0).getLanguageCulture());
                    setAppLocale(languageItems.get(0).getLanguageCulture());
                }


            }

            // The country name and socket URL were written by saveCountrySelection on an earlier
            // visit; restoring also points WebSocketManager back at that country's socket URL.
            String lastSelectedCountry = PreferenceCache.getPreferences(true).getString("countryName", "");
            String lastSelectedSocketUrl = PreferenceCache.getPreferences(true).getString("serverlessWebSocketUrl", "");
            PreferenceCache.getPreferences(true).getString("languageName", "");
            String lastSelectedLanguageDisplay = PreferenceCache.getPreferences(true).getString("languageDisplayName", "");
            if (!lastSelectedCountry.isEmpty() && !isRefresh) {
                String key = "COUNTRY_" + lastSelectedCountry.replaceAll(" ", "_").toUpperCase();
                String country = Sydalio.getString(key, lastSelectedCountry);
                Sydalio.setText(countryValue, country);
                selectedCountryName = lastSelectedCountry;
                WebSocketManager.INSTANCE.setSocketUrl(lastSelectedSocketUrl);
            }


            if (!lastSelectedLanguageDisplay.isEmpty() && !isRefresh) {
                Sydalio.setText(languageValue, lastSelectedLanguageDisplay);
                selectedLanguageName = lastSelectedLanguageDisplay;
            }

            // Next is only ever enabled here, never disabled, so it stays enabled once both names
            // have been set.
            if (selectedCountryName != null && selectedLanguageName != null) {
                nextButton.setEnabled(true);
                nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
            }

        }

    }

    /**
     * Called from onCountrySelect with the chosen country's id, which is passed as the second
     * argument of fetchLanguages. The caches and local lists are replaced with empty ones first,
     * so onLanguagesLoaded appends only into fresh lists.
     */
    public void loadCountriesForLanguage(String languageId) {
        SplashActivity.languageModels = new ArrayList<>();
        languageItems = new ArrayList<>();
        SplashActivity.allLanguageModels = new ArrayList<>();
        allLanguageItems = new ArrayList<>();


        MainApp.storageComponents.getApiClient().fetchLanguages(MainApp.storageComponents.getApiClient().getStudyId(), languageId, MainApp.storageComponents.getApiClient().getStudyVersion())
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onLanguagesLoaded, this::onLanguagesError);


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.language_and_country_selection_view);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            isRefresh = bundle.getBoolean("isRefresh");
            isFromProfileWithGlobal = bundle.getBoolean("is_from_profile_with_global");
            draftLanguageAvailable = bundle.getBoolean("IS_DRAFT_LANGUAGE_AVAILABLE");
            if (isRefresh) {
                isRefresh = true;
            }
        }
        // Cannot be dismissed by the user; it is shown by loadLanguageCountries and dismissed on
        // response, parse failure or request error.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(Sydalio.getString(this.getResources(), R.string.loading));
        progressDialog.setCancelable(false);


        languageContainer = findViewById(R.id.language_container);
        countryContainer = findViewById(R.id.country_container);
        fragmentFrame = findViewById(R.id.fragment_frame);
        arrowCountry = findViewById(R.id.arrow_country);
        arrowLanguage = findViewById(R.id.arrow_language);
        countryContainer.setOnClickListener(this);
        languageContainer.setOnClickListener(this);

        languageTitle = findViewById(R.id.language_title);
        countryTitle = findViewById(R.id.country_title);
        languageValue = findViewById(R.id.language_value);
        countryValue = findViewById(R.id.country_value);
        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);
        nextButton.setEnabled(false);
        ImageView iv_close = findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);

        // The listener returns false, so the frame's children still receive every touch after the
        // three-finger check.
        fragmentFrame.setOnTouchListener((view, motionEvent) -> onRootTouch(view, motionEvent));


        // The close icon is made visible only for the profile-with-global entry when the content
        // manager already holds items.
        if (isFromProfileWithGlobal && MainApp.appComponents != null && MainApp.appComponents.getContentManager().getItems().size() > 0) {
            iv_close.setVisibility(View.VISIBLE);
        }


        // With cached lists, this skips the request. When draft languages are allowed, the active
        // countries and country models are rebuilt from every country so that draft-only countries
        // appear too.
        if (SplashActivity.languageBeans != null && SplashActivity.activeCountryBeans != null) {
            languageList = SplashActivity.languageBeans;
            if (draftLanguageAvailable) {
                SplashActivity.activeCountryBeans = new ArrayList<>();
                SplashActivity.countryModels = new ArrayList<>();
                countryItems = new ArrayList<>();
                SplashActivity.activeCountryBeans.addAll(SplashActivity.allCountryBeans);
                for (LanguageCountryModel.Countries countries : SplashActivity.activeCountryBeans) {
                    ConnectionInfo mainCountryItem = new ConnectionInfo();
                    mainCountryItem.setCountryId(countries.getCountry_id());
                    mainCountryItem.setName(countries.getName());
                    mainCountryItem.setPinpointEnable(countries.getIsPinpointEnable());
                    mainCountryItem.setIsoCode2(countries.getIsoCode2());
                    mainCountryItem.setIsoCode3(countries.getIsoCode3());
                    mainCountryItem.setTelehealthEnabled(countries.isTelehealthEnabled());
                    mainCountryItem.setBaseUrlServerless(countries.getBaseUrlServerless());
                    mainCountryItem.setBaseUrl(countries.getBaseUrl());
                    mainCountryItem.setGroupName(countries.getGroupName());
                    mainCountryItem.setServerlessWebSocketUrl(countries.getServerlessWebSocketUrl());
                    countryItems.add(mainCountryItem);

                }
                SplashActivity.countryModels.addAll(countryItems);
            }

            countryList = SplashActivity.activeCountryBeans;
            applySavedSelection();

        } else {

            // Runs asynchronously. It sets every cache to an empty, non-null list first, so the
            // onResume that follows calls applySavedSelection on empty lists, which does nothing
            // until the response arrives.
            loadLanguageCountries();
        }
        // Registration comes last; restartActivity and onDestroy both unregister, so each instance
        // registers exactly once.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    private boolean onRootTouch(View view, MotionEvent motionEvent) {
        handleThreeFingerTouch(motionEvent);
        return false;
    }

    /**
     * With exactly three pointers, action index 0 records the second pointer's x and opens IRB
     * sign-in, index 1 resets gestureState, and index 2 does nothing. Any other pointer count
     * resets both fields.
     */
    void handleThreeFingerTouch(MotionEvent mt) {
        // We match 3 fingers have been used
        if (mt.getPointerCount() == 3) {
            int actionindex = mt.getActionIndex();
            mt.getActionIndex();
            switch (actionindex) {
                case 0:
                    touchX = (int)(mt.getX(1));
                    openSignInForIrb();
                    break;

                case 1:
                    gestureState = 0;
                    break;
            }

        } else {
            touchX = 0;
            gestureState = 0;
        }
    }

    /**
     * Allows one opening per 1000 ms. Example: a call at t=5000 opens and records 5000, a call at
     * 5600 is ignored, and one at 6100 opens again. This screen finishes after starting sign-in.
     */
    private void openSignInForIrb() {
        if(lastSignInTime==0 || System.currentTimeMillis() - lastSignInTime > 1000) {

            lastSignInTime = System.currentTimeMillis();
            Intent intent = new Intent(this, SignInForIRBDocumentActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isExiting = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.country_container:
                // The country sheet opens only when there is a real choice; with one country it
                // was already auto-selected by applySavedSelection.
                if (countryItems.size() > 1) {
                    CountryListFragment fragment = CountryListFragment.newInstance();
                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                }
                break;
            case R.id.language_container:
                if (languageItems.size() > 1) {
                    LanguageListFragment fragment = LanguageListFragment.newInstance();
                    fragment.show(getSupportFragmentManager(), fragment.getTag());
                        // The "language" flag is set on each opening of the sheet, but only when
                        // there are at least two non-draft languages.
                        if(countNonDraftLanguages(languageItems)>1)
                        {
                            PreferenceCache.getPreferences(true).edit().putBoolean("language", true).apply();
                        }
                    }
                break;
            case R.id.nextBtn:
                // isExiting is set before either path starts the confirmation screen. Both paths
                // pass the same two names and the draft flag, then finish.
                isExiting = true;
                // With Sydalio enabled, the confirmation screen is started only from inside the
                // callback passed to Sydalio.update, not right away.
                if (MainApp.storageComponents.getApiClient().isSydalioEnable()) {
                    Sydalio.update(new f2.SydalioCallback() {
                        @Override
                        public void onComplete(boolean b) {
                            Intent intent = LanguageConfirmationActivity.createIntentWithCountry(getBaseContext(), selectedLanguageName, selectedCountryName);
                            intent.putExtra("IS_DRAFT_LANGUAGE_AVAILABLE", draftLanguageAvailable);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    Intent intent = LanguageConfirmationActivity.createIntentWithCountry(getBaseContext(), selectedLanguageName, selectedCountryName);
                    intent.putExtra("IS_DRAFT_LANGUAGE_AVAILABLE", draftLanguageAvailable);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.iv_close:
                // Closing clears MainApp.lifecycleReady as well as marking the screen as exiting.
                MainApp.lifecycleReady = false;
                isExiting = true;
                finish();
                break;

        }
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops a destroyed instance from receiving selection events.
        super.onDestroy();
        isExiting = true;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

    }

    /**
     * Posted when a language is picked. Country models are reset and countries for that language
     * id are fetched; the results go to onCountryListLoaded together with this event.
     */
    @Subscribe
    public void onLanguageSelect(LanguageSelectedEvent event) {

        SplashActivity.countryModels = new ArrayList<>();
        countryItems = new ArrayList<>();

        MainApp.storageComponents.getApiClient().fetchCountries(MainApp.storageComponents.getApiClient().getStudyId(), event.getLanguage().getLanguageId())
                .compose(ObservableUtils.applyDefault())
                .subscribe(list -> onCountryListLoaded(event, list), this::onCountryListError);

    }

    /**
     * Builds country items from the response, or from allCountries when the response is null or
     * empty, and then publishes them as the country models. Any exception inside is caught and
     * printed, so a bad item never reaches onCountryListError.
     */
    private void onCountryListLoaded(LanguageSelectedEvent event, List<Countrylistmodel> list) throws Exception {
        try {
            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {
                    ConnectionInfo mainCountryItem = new ConnectionInfo();
                    mainCountryItem.setCountryId(list.get(i).getCountry_id());
                    mainCountryItem.setName(list.get(i).getName());
                    mainCountryItem.setPinpointEnable(list.get(i).getIsPinpointEnable());
                    mainCountryItem.setIsoCode2(list.get(i).getIsoCode2());
                    mainCountryItem.setIsoCode3(list.get(i).getIsoCode3());
                    mainCountryItem.setTelehealthEnabled(list.get(i).getIsTelehealthEnabled());
                    mainCountryItem.setBaseUrlServerless(list.get(i).getBaseUrlServerless());
                    mainCountryItem.setBaseUrl(list.get(i).getBaseUrl());
                    mainCountryItem.setGroupName(list.get(i).getGroupName());
                    mainCountryItem.setServerlessWebSocketUrl(list.get(i).getServerlessWebSocketUrl());
                    countryItems.add(mainCountryItem);
                }

            } else if (allCountries != null && allCountries.size() > 0) {
                for (LanguageCountryModel.Countries countries : allCountries) {
                    ConnectionInfo mainCountryItem = new ConnectionInfo();
                    mainCountryItem.setCountryId(countries.country_id);
                    mainCountryItem.setName(countries.name);
                    mainCountryItem.setPinpointEnable(countries.isPinpointEnable);
                    mainCountryItem.setIsoCode2(countries.isoCode2);
                    mainCountryItem.setIsoCode3(countries.isoCode3);
                    mainCountryItem.setTelehealthEnabled(countries.isTelehealthEnabled);
                    mainCountryItem.setBaseUrlServerless(countries.baseUrlServerless);
                    mainCountryItem.setBaseUrl(countries.baseUrl);
                    mainCountryItem.setGroupName(countries.groupName);
                    mainCountryItem.setServerlessWebSocketUrl(countries.serverlessWebSocketUrl);
                    countryItems.add(mainCountryItem);

                }
            }
            // This publishes the same list object, not a copy, so later edits to countryItems also
            // change the cache.
            SplashActivity.countryModels = countryItems;


            Sydalio.setText(languageValue, event.getLanguage().getDisplayName());

            selectedLanguageName = event.getLanguage().getDisplayName();

            // The locale changes now. Saving with isFromRestore false then restarts the activity
            // once the callback passed to Sydalio.update fires.
            setAppLocale(event.getLanguage().getLanguageCulture());

            // The position indexes SplashActivity.languageModels, which saveLanguageSelection
            // reads, so it must come from that same list.
            saveLanguageSelection(event.getPosition(), false);

            if (selectedCountryName != null && selectedLanguageName != null) {
                nextButton.setEnabled(true);
                nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Failures are only logged; the country list stays as reset, empty, by onLanguageSelect.
     */
    private void onCountryListError(Throwable error) throws Exception {
        AppLogger.errorClassThrowable(getClass(), error);
    }


    /**
     * Posted when a country is picked. Languages for that country are fetched asynchronously, so
     * the label and preference updates below happen before the response arrives.
     */
    @Subscribe
    public void onCountrySelect(CountrySelectedEvent event) {
        loadCountriesForLanguage(event.getCountry().getCountryId());

        // The cache manager is cleared on each country change unless the instance-app mode is on.
        if (!MainApp.storageComponents.getApiClient().isInstanceAppEnable()) {
            MainApp.appComponents.getCacheManager(getApplicationContext()).clear();
        }

        String key = "COUNTRY_" + event.getCountry().getName().replaceAll(" ", "_").toUpperCase();
        String country = Sydalio.getString(key, event.getCountry().getName());
        Sydalio.setText(countryValue, country);
        selectedCountryName = event.getCountry().getName();
        PreferenceCache.getPreferences(true).edit().putString("baseUrlServerless", event.getCountry().getBaseUrlServerless()).apply();

        // The position indexes SplashActivity.countryModels, which saveCountrySelection reads.
        saveCountrySelection(event.getPosition());
        if (selectedCountryName != null && selectedLanguageName != null) {
            nextButton.setEnabled(true);
            nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The arrows are re-applied on each resume, because a restart after a language change can
        // switch between left-to-right and right-to-left layouts.
        RTLSupport.setUIChangesForRTLLanguages(this, arrowCountry, R.drawable.ic_backward_arrow,
                RTLSupport.ViewType.IMAGE_SOURCE);
        RTLSupport.setUIChangesForRTLLanguages(this, arrowLanguage, R.drawable.ic_backward_arrow,
                RTLSupport.ViewType.IMAGE_SOURCE);
        // Besides the active lists, the all-language and all-country lists are reloaded too,
        // because they are the fallbacks used by the fetch handlers.
        if (SplashActivity.languageBeans != null && SplashActivity.activeCountryBeans != null) {
            languageList = SplashActivity.languageBeans;
            countryList = SplashActivity.activeCountryBeans;
            allLanguages = SplashActivity.allLanguageBeans;
            allCountries = SplashActivity.allCountryBeans;
            languageItems = SplashActivity.languageModels;
            allLanguageItems = SplashActivity.allLanguageModels;
            countryItems = SplashActivity.countryModels;
            applySavedSelection();

        } else {
            loadLanguageCountries();
        }
    }

    public void loadLanguageCountries() {
        // The dialog stays up until onLanguageCountryResponse or onCountriesError dismisses it.
        progressDialog.show();

        // All seven caches are replaced before the request is sent, so a screen reading them
        // meanwhile sees empty lists rather than stale ones.
        SplashActivity.languageBeans = new ArrayList<>();
        SplashActivity.activeCountryBeans = new ArrayList<>();
        SplashActivity.countryModels = new ArrayList<>();
        SplashActivity.languageModels = new ArrayList<>();
        SplashActivity.allLanguageModels = new ArrayList<>();
        SplashActivity.allLanguageBeans = new ArrayList<>();
        SplashActivity.allCountryBeans = new ArrayList<>();

        languageList = new ArrayList<>();
        countryList = new ArrayList<>();
        languageItems = new ArrayList<>();
        allLanguageItems = new ArrayList<>();
        countryItems = new ArrayList<>();
        allLanguages = new ArrayList<>();
        countryList = new ArrayList<>();
        allCountries = new ArrayList<>();


        // The raw body is parsed by onLanguageCountryResponse instead of a typed response; errors
        // go to onCountriesError.
        MainApp.storageComponents.getApiClient().fetchConfigBody(MainApp.storageComponents.getApiClient().getStudyId(), MainApp.storageComponents.getApiClient().getStudyVersion())
                .compose(ObservableUtils.applyDefault())
                .subscribe(responseBody -> onLanguageCountryResponse(responseBody), this::onCountriesError);

    }

    /**
     * Writes ten preference keys for the country at this position of SplashActivity.countryModels
     * and points WebSocketManager at its socket URL. Note that "countryIsoCode" receives the
     * three-letter code, while "countryIsoCode2" receives the two-letter code.
     */
    public void saveCountrySelection(int position) {
        countryItems = new ArrayList<>();
        countryItems = SplashActivity.countryModels;

        if (countryItems != null) {
            PreferenceCache.getPreferences(true).edit().putString("countryId", countryItems.get(position).getCountryId()).apply();
            PreferenceCache.getPreferences(true).edit().putString("countryName", countryItems.get(position).getName()).apply();
            PreferenceCache.getPreferences(true).edit().putString("countryIsoCode", countryItems.get(position).getIsoCode3()).apply();
            PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", countryItems.get(position).getIsoCode2()).apply();
            PreferenceCache.getPreferences(true).edit().putString("baseUrlServerless", countryItems.get(position).getBaseUrlServerless()).apply();
            PreferenceCache.getPreferences(true).edit().putString("countryBaseURL", countryItems.get(position).getBaseUrl()).apply();
            PreferenceCache.getPreferences(true).edit().putBoolean("isTelehealthEnable", countryItems.get(position).isTelehealthEnabled()).apply();
            PreferenceCache.getPreferences(true).edit().putString("groupName", countryItems.get(position).getGroupName()).apply();
            PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", countryItems.get(position).isPinpointEnable()).apply();
            PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", countryItems.get(position).getServerlessWebSocketUrl()).apply();
            WebSocketManager.INSTANCE.setSocketUrl(countryItems.get(position).getServerlessWebSocketUrl());

        }
    }

    /**
     * Stores five language keys in one editor, with "languageCulture" and "languageCultureFull"
     * both receiving the culture. Unless restoring, it switches Sydalio's language and restarts
     * once Sydalio.update calls back, whatever the callback's flag.
     */
    public void saveLanguageSelection(int position, boolean isFromRestore) {
        languageItems = new ArrayList<>();
        languageItems = SplashActivity.languageModels;
        // When isApiClientValid reports false, the static Retrofit client and API are dropped and
        // ApiClient.init is called before anything is saved.
        if (!isApiClientValid()) {
            ApiClient.retrofit = null;
            ApiClient.api = null;
            ApiClient.init();
        }

        if (languageItems != null) {

            SharedPreferences.Editor editor = PreferenceCache.getPreferences(true).edit();
            editor.putString("languageId", languageItems.get(position).getLanguageId());
            editor.putString("languageName", languageItems.get(position).getLanguageName());
            editor.putString("languageDisplayName", languageItems.get(position).getDisplayName());
            editor.putString("languageCulture", languageItems.get(position).getLanguageCulture());
            editor.putString("languageCultureFull", languageItems.get(position).getLanguageCulture());
            editor.apply();

            // PinCodeActivity.module_language is set even when restoring, so the PIN screen
            // follows the saved culture.
            PinCodeActivity.module_language = languageItems.get(position).getLanguageCulture();
            if (!isFromRestore) {

                Sydalio.setLanguage(languageItems.get(position).getLanguageCulture());
                Sydalio.update(new f2.SydalioCallback() {
                    @Override
                    public void onComplete(boolean b) {
                        restartActivity();
                    }
                });
            }
        }

    }

    /**
     * Appends one RequestInfo per language to both languageItems and allLanguageItems (the same
     * object goes into each), falling back to allLanguages when the response is empty. A single
     * language is stored and the screen restarts. With several, the stored language is kept if
     * still offered. An empty result disables Next.
     */
    private void onLanguagesLoaded(List<Languagelistmodel> list) throws Exception {
        try {
            if (allLanguages == null) {
                allLanguages = new ArrayList<>();
            }
            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {
                    RequestInfo mainLanguageItem = new RequestInfo();
                    mainLanguageItem.setLanguageCulture(list.get(i).getLanguage_culture());
                    mainLanguageItem.setName(list.get(i).getName());
                    mainLanguageItem.setLanguageId(list.get(i).getLanguage_id());
                    mainLanguageItem.setLanguageName(list.get(i).getLanguageName());
                    mainLanguageItem.setDraft(list.get(i).isDraft());
                    languageItems.add(mainLanguageItem);
                    allLanguageItems.add(mainLanguageItem);
                }

            } else if (allLanguages != null && allLanguages.size() > 0) {
                for (LanguageCountryModel.LanguagesBean languagesBean : allLanguages) {
                    RequestInfo mainLanguageItem = new RequestInfo();
                    mainLanguageItem.setLanguageCulture(languagesBean.languageCulture);
                    mainLanguageItem.setName(languagesBean.name);
                    mainLanguageItem.setLanguageId(languagesBean.languageId);
                    mainLanguageItem.setLanguageName(languagesBean.languageName);
                    mainLanguageItem.setDraft(languagesBean.draft);
                    languageItems.add(mainLanguageItem);
                    allLanguageItems.add(mainLanguageItem);
                }
            }

            // The caches receive the lists that loadCountriesForLanguage just emptied and this
            // method filled.
            SplashActivity.languageModels = languageItems;
            SplashActivity.allLanguageModels = allLanguageItems;

            if (languageItems != null && languageItems.size() > 0) {
                // With a single language it is stored and shown, and the screen restarts in the
                // callback passed to Sydalio.update.
                if (languageItems != null && languageItems.size() == 1) {
                    PreferenceCache.getPreferences(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                    PreferenceCache.getPreferences(true).edit().putString("languageCulture", languageItems.get(0).getLanguageCulture()).apply();
                    PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languageItems.get(0).getLanguageCulture()).apply();
                    PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
                    Sydalio.setText(languageValue, languageItems.get(0).getDisplayName());
                    selectedLanguageName = languageItems.get(0).getDisplayName();

                    Sydalio.setLanguage(languageItems.get(0).getLanguageCulture());
                    Sydalio.update(new f2.SydalioCallback() {
                        @Override
                        public void onComplete(boolean b) {
                            restartOnTranslationsLoaded(b);
                        }
                    });
                    if (selectedCountryName != null && selectedLanguageName != null) {
                        nextButton.setEnabled(true);
                        nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
                    }
                } else {
                    // Example: with the stored id "X" and offered ids [A, B], "X" is not found, so
                    // A is stored and the screen restarts; with [A, X], nothing changes and there
                    // is no restart.
                    String savedLanguageId = PreferenceCache.getPreferences(true).getString("languageId", "");

                    boolean isAvailable = false;
                    for (RequestInfo mainLanguageItem : languageItems) {
                        if (mainLanguageItem.getLanguageId().equals(savedLanguageId)) {
                            isAvailable = true;
                            break;
                        }
                    }
                    if (!isAvailable) {
                        PreferenceCache.getPreferences(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                        PreferenceCache.getPreferences(true).edit().putString("languageCulture", languageItems.get(0).getLanguageCulture()).apply();
                        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languageItems.get(0).getLanguageCulture()).apply();
                        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
                        Sydalio.setText(languageValue, languageItems.get(0).getDisplayName());
                        selectedLanguageName = languageItems.get(0).getDisplayName();

                        Sydalio.setLanguage(languageItems.get(0).getLanguageCulture());
                        Sydalio.update(new f2.SydalioCallback() {
                            @Override
                            public void onComplete(boolean b) {
                                restartOnTranslationsReloaded(b);
                            }
                        });

                        if (selectedCountryName != null && selectedLanguageName != null) {
                            nextButton.setEnabled(true);
                            nextButton.setBackground(getResources().getDrawable(R.drawable.save_buttons_active));
                        }
                    }
                }

            } else {
                // No language is offered for this country, so Next is turned off and given the
                // inactive background.
                nextButton.setEnabled(false);
                nextButton.setBackground(getResources().getDrawable(R.drawable.invitation_buttons_inactive));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores the Sydalio flag and always restarts.
     */
    private void restartOnTranslationsReloaded(boolean b) {
        restartActivity();
    }

    /**
     * Failures are only logged, so the language caches stay as the empty lists set by
     * loadCountriesForLanguage.
     */
    private void onLanguagesError(Throwable error) throws Exception {
        AppLogger.errorClassThrowable(getClass(), error);
    }

    /**
     * Ignores the Sydalio flag and always restarts.
     */
    private void restartOnTranslationsLoaded(boolean b) {
        restartActivity();
    }


    /**
     * Unregisters before finishing so the old instance gets no events once the new one registers
     * in its onCreate. The launching intent is reused with other extras kept, and isRefresh is
     * forced false so the new instance restores the saved choices instead of blanking them.
     */
    private void restartActivity() {
        isExiting = false;
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        Intent starterIntent = getIntent();
        starterIntent.putExtra("isRefresh", false);
        finish();
        startActivity(starterIntent);
    }

    /**
     * Parses the config body, builds the language and country lists and items, stores keys when
     * only one language or country exists, publishes all seven lists to the SplashActivity caches
     * and then calls applySavedSelection. Reading the body can throw IOException, which is caught
     * so the dialog still closes.
     */
    private void onLanguageCountryResponse(ResponseBody responseBody) throws Exception {
        final Gson gson = new Gson();
        try {
            LanguageCountryModel countrys = gson.fromJson(responseBody.string(), LanguageCountryModel.class);

            // A parsed model is expected to carry non-null language and country lists; only the
            // model itself is null-checked.
            if (countrys != null && countrys.languages.size() > 0) {
                for (LanguageCountryModel.LanguagesBean countriesBean : countrys.languages) {
                    languageList.add(countriesBean);
                    allLanguages.add(countriesBean);
                }
            }
            // languageList holds only this response's beans, because loadLanguageCountries reset
            // it just before the request.
            if (languageList != null && languageList.size() > 0) {
                for (LanguageCountryModel.LanguagesBean languagesBean : languageList) {
                    RequestInfo mainLanguageItem = new RequestInfo();
                    mainLanguageItem.setLanguageCulture(languagesBean.languageCulture);
                    mainLanguageItem.setName(languagesBean.name);
                    mainLanguageItem.setLanguageId(languagesBean.languageId);
                    mainLanguageItem.setLanguageName(languagesBean.languageName);
                    mainLanguageItem.setDraft(languagesBean.draft);
                    languageItems.add(mainLanguageItem);
                    allLanguageItems.add(mainLanguageItem);
                }
            }
            // Only four language keys are stored here; "languageName" is written later, through
            // saveLanguageSelection from applySavedSelection.
            if (languageItems != null && languageItems.size() == 1) {
                PreferenceCache.getPreferences(true).edit().putString("languageId", languageItems.get(0).getLanguageId()).apply();
                PreferenceCache.getPreferences(true).edit().putString("languageCulture", languageItems.get(0).getLanguageCulture()).apply();
                PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languageItems.get(0).getLanguageCulture()).apply();
                PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languageItems.get(0).getDisplayName()).apply();
            }

            if (countrys != null && countrys.countries.size() > 0) {
                for (LanguageCountryModel.Countries countriesBean : countrys.countries) {
                    // Example: a country whose only languages are drafts goes into allCountries,
                    // but not into countryList when draftLanguageAvailable is false, so it cannot
                    // be picked.
                    if (draftLanguageAvailable || !countriesBean.isHavingOnlyDraftLanguage())
                        countryList.add(countriesBean);

                    allCountries.add(countriesBean);

                }
            }

            if (countryList != null && countryList.size() > 0) {
                for (LanguageCountryModel.Countries countriesBean : countryList) {
                    ConnectionInfo mainCountryItem = new ConnectionInfo();
                    mainCountryItem.setCountryId(countriesBean.country_id);
                    mainCountryItem.setName(countriesBean.name);
                    mainCountryItem.setPinpointEnable(countriesBean.isPinpointEnable);
                    mainCountryItem.setIsoCode2(countriesBean.isoCode2);
                    mainCountryItem.setIsoCode3(countriesBean.isoCode3);
                    mainCountryItem.setTelehealthEnabled(countriesBean.isTelehealthEnabled);
                    mainCountryItem.setBaseUrlServerless(countriesBean.baseUrlServerless);
                    mainCountryItem.setBaseUrl(countriesBean.baseUrl);
                    mainCountryItem.setGroupName(countriesBean.groupName);
                    mainCountryItem.setServerlessWebSocketUrl(countriesBean.serverlessWebSocketUrl);
                    countryItems.add(mainCountryItem);

                }
            }

            // Only four country keys are stored here; applySavedSelection then calls
            // saveCountrySelection(0), which writes the full set.
            if (countryItems != null && countryItems.size() == 1) {
                PreferenceCache.getPreferences(true).edit().putString("countryId", countryItems.get(0).getCountryId()).apply();
                PreferenceCache.getPreferences(true).edit().putBoolean("isPinpointEnable", countryItems.get(0).isPinpointEnable()).apply();
                PreferenceCache.getPreferences(true).edit().putString("countryIsoCode2", countryItems.get(0).getIsoCode2()).apply();
                PreferenceCache.getPreferences(true).edit().putString("serverlessWebSocketUrl", countryItems.get(0).getServerlessWebSocketUrl()).apply();
            }

            // The caches receive these same list objects, so later edits here also change the
            // cache.
            SplashActivity.languageBeans = languageList;
            SplashActivity.activeCountryBeans = countryList;
            SplashActivity.languageModels = languageItems;
            SplashActivity.allLanguageModels = allLanguageItems;
            SplashActivity.countryModels = countryItems;
            SplashActivity.allLanguageBeans = allLanguages;
            SplashActivity.allCountryBeans = allCountries;
            applySavedSelection();
            // Dismissed after applySavedSelection, so the labels are filled in before the dialog
            // closes.
            progressDialog.dismiss();


        } catch (IOException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Logs the failure and closes the dialog; the caches stay as the empty lists set before the
     * request.
     */
    private void onCountriesError(Throwable error) throws Exception {
        AppLogger.errorClassThrowable(getClass(), error);
        progressDialog.dismiss();
    }

    /**
     * Compares the device locale tag, which comes from system resources and not from this app's
     * locale, with each culture by exact string equality, then selects and saves the first match,
     * which leads to a restart. Example: "fr-FR" against ["en-US", "fr-FR"] gives index 1, while
     * "fr-CA" matches nothing and falls back.
     */
    public void selectDeviceLanguage() {
        this.languageItems = new ArrayList<>();
        this.languageItems = SplashActivity.languageModels;
        String systemLanguage = Resources.getSystem().getConfiguration().locale.toLanguageTag();

        if (systemLanguage != null && !systemLanguage.isEmpty()) {
            if (this.languageItems != null) {
                boolean isHit = false;
                int index = 0;

                int defaultIndex = 0;
                for (RequestInfo model : this.languageItems) {
                    if (!model.getLanguageCulture().equals(systemLanguage)) {
                        // When nothing matches, the fallback is the last item with this fixed
                        // language id, or index 0 when no item has it.
                        if (model.getLanguageId().equals("ca0af64b-9a40-11e9-8a9c-12046093208c")) {
                            defaultIndex = index;
                        }
                    } else {
                        String country = languageItems.get(index).getDisplayName();
                        Sydalio.setText(this.languageValue, country);
                        this.selectedLanguageName = this.languageItems.get(index).getDisplayName();
                        this.saveLanguageSelection(index, false);
                        isHit = true;
                        break;
                    }

                    ++index;
                }

                if (!isHit) {
                    String country = languageItems.get(defaultIndex).getDisplayName();
                    Sydalio.setText(this.languageValue, country);
                    this.selectedLanguageName = this.languageItems.get(defaultIndex).getDisplayName();
                    this.saveLanguageSelection(defaultIndex, false);
                }
            }

        }
    }

}
