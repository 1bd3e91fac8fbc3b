/*
 * Loads the study's languages from the config endpoint and fills the list with them. For each
 * language that has a non-empty Android resource URL, it starts a task that fetches a JSON string
 * table, turns it into a map and passes it to Sydalio.resolveTranslations under that language's
 * culture code. The loading dialog opened in loadLanguages is hidden in three places: by
 * parseLanguageResponse when no task was started, by onLoadError, or by a task's onPostExecute. A
 * row selection drives onLanguageSelected, which sets the shared preferences that the confirmation
 * screen later reads.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.LanguageDataModel;
import com.thread.TURBO.model.LanguageResponseModel;
import com.thread.TURBO.utils.Util;

import app.session.PreferenceCache;
import app.ui.adapter.LanguageAdapter;
import app.ui.adapter.LanguageSelectListener;

import applogger.AppLogger;

import f2.SydalioCallback;

import app.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.utils.ObservableUtils;

/**
 * Lists the languages for the current study. Picking one switches the locale and stores the
 * choice. Next waits for the Sydalio.update callback before opening the confirmation screen.
 */
public class LanguageSelectionActivity extends BaseActivity implements LanguageSelectListener {
    ListView listView;
    LanguageAdapter adapter;
    ArrayList<LanguageDataModel> languageList;
    public static HashMap<String, String> languageMap;
    Button nextButton;
    /**
     * Set to the picked entry's languageName and passed as the title extra when Next opens the
     * confirmation screen.
     */
    private String selectedLanguageName;
    /**
     * Stays false until a row is picked; it decides the Next button's look and whether Next does
     * anything.
     */
    private boolean languageSelected;


    /**
     * The fetch goes through getUserByToken with the resource URL. A successful body is parsed and
     * stored under languageCode. Any error is handed to ignoreError, whose body is empty, so a
     * failed download leaves that language without downloaded strings.
     */
    private void uploadLanguageResources(String languageCode, String languageUrl)
    {
        MainApp.storageComponents.getApiClient().getUserByToken(languageUrl).compose(ObservableUtils.applyDefault()).subscribe(response -> {
                    handleDownloadedStrings(languageCode, response);
                }
                , error -> {
                    ignoreError(error);

                });
    }

    /**
     * JSONException is caught here despite the throws clause. A malformed or empty string, such as
     * the "" from loadLanguagesFromFile, gives an empty map instead of an exception. A non-string
     * value still makes jsonObjectToMap throw ClassCastException, which this method does not
     * catch.
     */
    public static Map<String, String> parseJsonToMap(String json) throws JSONException {
        Map<String, String> resultMap = new HashMap<>();

        try {

            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject != JSONObject.NULL) {

                resultMap= jsonObjectToMap(jsonObject);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * A null body is skipped. Read and parse failures are printed and dropped, so
     * storeTranslations runs only for a body that was read in full.
     */
    private void handleDownloadedStrings(String langCode, ResponseBody response) throws Exception{

        if(response != null )
        {
            try {

                String json = response.string();
                Map<String, String> translations = parseJsonToMap(json);
                storeTranslations(translations, langCode);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }




    private static void ignoreError(Throwable error) throws Exception {

    }

    /**
     * Entries are appended to languageList unchecked, in response order. Only IOException from
     * reading the body is caught here; a Gson parse failure propagates to the subscriber.
     */
    private void parseLanguageResponse(ResponseBody response) throws Exception
    {
        Gson gson = new Gson();
        try {
            LanguageResponseModel responseData = gson.fromJson(response.string(), LanguageResponseModel.class);
            boolean taskStarted = false;

            for (LanguageResponseModel.LanguagesBean language : responseData.languages) {
                languageList.add(new LanguageDataModel(language.name, false, language.languageId, language.languageCulture, language.display_name, language.languageName));
                // Each language with a resource URL gets its own LanguageUploadTask. With three
                // URLs there are three tasks, and each one hides the dialog when it finishes.
                if (!language.androifResourceURL.isEmpty()) {
                    new LanguageUploadTask(language.languageCulture, language.androifResourceURL).execute();
                    taskStarted = true;
                }
            }
            // With no task started, no onPostExecute will run, so the dialog has to be hidden
            // here.
            if (!taskStarted) {
                Util.hideProgressDialog();
            }
            // A new adapter over the same list replaces the one set in init, so the filled list is
            // shown.
            adapter = new LanguageAdapter(languageList, getApplicationContext(), this);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            Util.hideProgressDialog();
        }
    }

    /**
     * Hides the dialog opened by loadLanguages, so a failed config fetch does not leave the screen
     * blocked.
     */
    private void onLoadError(Throwable error) throws Exception
    {
        Util.hideProgressDialog();
        AppLogger.errorClassThrowable(getClass(), error);
    }

    /**
     * Reads language.json under the app's files directory and joins its lines with no separator. A
     * missing or unreadable file is logged and leaves ret as "", which parseJsonToMap turns into
     * an empty map. The trailing null is reached only if parseJsonToMap throws JSONException.
     */
    public static Map<String, String> loadLanguagesFromFile(Context context) {
        String ret = "";
        String fullPath = context.getFilesDir().toString() + "/Languages/language.json";
        try {
            InputStream inputStream = new FileInputStream(fullPath);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            inputStream.close();
            ret = builder.toString();
        } catch (FileNotFoundException e) {
            AppLogger.error("login activity", "File not found: " + e.toString());
            ret = "";
        } catch (IOException e) {
            AppLogger.error("login activity", "Can not read file: " + e.toString());
            ret = "";
        }
        try {
            Map<String, String> translationData = parseJsonToMap(ret);
            return translationData;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * loadLanguages starts the request first. The empty list and adapter set up after it keep the
     * list blank until parseLanguageResponse fills it.
     */
    private void init(){
        loadLanguages();
        listView = findViewById(R.id.listView);
        languageList = new ArrayList<>();
        adapter = new LanguageAdapter(languageList, getApplicationContext(), this);
        listView.setAdapter(adapter);
        nextButton = findViewById(R.id.nextBtn);
        updateNextButton();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a selection, Next only shows a toast.
                if(languageSelected) {
                    Util.showProgressDialog(LanguageSelectionActivity.this, Sydalio.getString(getResources(), R.string.loading), false);
                    // The confirmation screen opens once Sydalio.update calls back, whatever
                    // success value it reports. newIntent adds no country title, so that screen
                    // keeps its layout description text.
                    Sydalio.update(new SydalioCallback() {
                        @Override
                        public void onComplete(boolean success)
                        {

                            Intent intent = LanguageConfirmationActivity.newIntent(getBaseContext(), selectedLanguageName);
                            startActivity(intent);
                            Util.hideProgressDialog();
                            finish();
                        }
                    });
                }
                else
                {
                    Toast.makeText(getBaseContext(), Sydalio.getString(getResources(), R.string.ml_select_a_language),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Every value is cast to String and its escapes are undone. The two characters backslash and n
     * become a real newline, and backslash and quote become a bare quote, so the raw text
     * It\'s\nOK becomes "It's", a line break, then "OK".
     */
    public static Map<String, String> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String modifiedValue = ((String) jsonObject.get(key)).replaceAll("\\\\n", "\n").replaceAll("\\\\'", "'").replaceAll("\\\\\\\\'", "'");

            map.put(key, modifiedValue);
        }
        return map;
    }

    /**
     * Selected state gives the active drawable, white text and an enabled button; otherwise the
     * button gets the inactive drawable, gray text and is disabled.
     */
    private void updateNextButton() {
        if(languageSelected){
            nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_active));
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            nextButton.setEnabled(true);
        }else{
            nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.invitation_buttons_inactive));
            nextButton.setTextColor(ContextCompat.getColor(this, R.color.medium_gray));
            nextButton.setEnabled(false);
        }

    }

    /**
     * index is the position of the tapped row in languageList.
     */
    @Override
    public void onLanguageSelected(int index) {
        languageSelected = true;
        updateNextButton();
        // Clearing every checked flag before setting the chosen one keeps exactly one entry
        // marked.
        int i = 0;
        for (LanguageDataModel model : languageList) {
            languageList.get(i).checked = false;
            i++;
        }
        // The locale is switched in Sydalio and in the app resources before the choice is saved.
        Sydalio.setLanguage(languageList.get(index).languageCulture);
        changeAppLocale(languageList.get(index).languageCulture);
        LanguageDataModel content = languageList.get(index);
        content.checked = true;
        selectedLanguageName = content.languageName;
        // languageCulture is stored under both "languageCulture" and "languageCultureFull" with
        // the same value. The confirmation screen builds its LANGUAGE_ lookup key from
        // "languageCulture".
        PreferenceCache.getPreferences(true).edit().putString("languageId", content.id).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", content.languageName).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCulture", languageList.get(index).languageCulture).apply();
        PreferenceCache.getPreferences(true).edit().putString("languageCultureFull", languageList.get(index).languageCulture).apply();
        // This second write of languageDisplayName is the one kept: the chosen entry's display_name.
        PreferenceCache.getPreferences(true).edit().putString("languageDisplayName", languageList.get(index).displayName).apply();
        PinCodeActivity.module_language = languageList.get(index).languageCulture;
        // Redraws the rows so the new checked state shows.
        adapter.notifyDataSetChanged();

    }

    /**
     * The code is read as a language tag, for example "en-US". The layout direction follows the
     * locale, so right-to-left languages mirror the UI. The JVM default locale and the application
     * resources both change.
     */
    public void changeAppLocale(String locale_code) {
        Locale locale = Locale.forLanguageTag(locale_code);
        Locale.setDefault(locale);
        Resources resources = getApplicationContext().getResources();
        // Works on a copy of the current configuration, then applies it to the application
        // resources below.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.locale = locale;

        // support RTL
        configuration.setLayoutDirection(locale);

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }




    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }



    /**
     * Fetches the config for the current study ID and study version. Success goes to
     * parseLanguageResponse and failure to onLoadError; both paths deal with the dialog shown
     * here.
     */
    public void loadLanguages(){

        Util.showProgressDialog(this, Sydalio.getString(getResources(),R.string.ml_loading_languages), false);
        MainApp.storageComponents.getApiClient().fetchConfigBody(MainApp.storageComponents.getApiClient().getStudyId(), MainApp.storageComponents.getApiClient().getStudyVersion()).compose(ObservableUtils.applyDefault())
                .subscribe(response -> {
                    parseLanguageResponse(response);
                }
    ,   error -> {
            onLoadError(error);
        });
        }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event goes to Sydalio first, then on to normal dispatch, whose result is
        // returned.
        Sydalio.dispatchTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The table is copied and nested under its language code, for example {"fr": {key: text}},
     * which is the shape passed to Sydalio.resolveTranslations.
     */
    public void storeTranslations(Map<String, String> translatedStrings, String language)  {

        HashMap map = new HashMap<>();
        HashMap<String, String> languageStrings = new HashMap<>(translatedStrings);
        map.put(language, languageStrings);
        Sydalio.resolveTranslations(map);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sydalio is set to "en" before the layout is inflated and init runs.
        Sydalio.setLanguage("en");
        setContentView(R.layout.activity_language_selection);
        init();
    }

    /**
     * doInBackground only calls uploadLanguageResources, which subscribes to the request and
     * returns at once. onPostExecute therefore hides the dialog after the request is started, not
     * after the strings are stored.
     */
    public class LanguageUploadTask extends AsyncTask<String, Void, String> {

        String languageCulture;

        String resourceUrl;



        public LanguageUploadTask(String languageCulture, String resourceUrl)
        {
             this.languageCulture = languageCulture;
             this.resourceUrl = resourceUrl;
        }

        @Override
        protected String doInBackground(String... params) {

            uploadLanguageResources(languageCulture, resourceUrl);
            return "Upload";
        }

        @Override
        protected void onPostExecute(String result) {
            Util.hideProgressDialog();
        }
    }
}
