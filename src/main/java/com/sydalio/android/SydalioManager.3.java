package com.sydalio.android;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;
import util.Logger;
import util.PluralRules;

import common.AppStore;
import common.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydalioManager {

    public String currentLanguage;

    public AppStore appStore;

    /**
     * Asks the server to open an issue, then takes a screenshot with the returned tag and shows a
     * toast. Returns without any request until database.ready is true. With filterEnabled the work
     * runs on the background handler; otherwise it runs on the caller's thread, network call
     * included.
     */
    private void createJiraIssue(final String summary, final String description)
    {
        if(!database.ready)
        {
            Logger.error("Trying to request an issue tag before DB is ready");
            return;
        }
        Runnable proc = new Runnable() {
            public void run() {
                String tag;
                String jiraIssue;

                String strUrl = "v3/mobile-apps/sdk/" + SydalioManager.getInstance(SydalioManager.this).appId + "/createJiraIssue";
                Map params = new HashMap();
                Map<String, Map<String, Integer>> jiraConfig = new HashMap();

                params.put("did", AppStore.deviceId);
                params.put("sdkVersion", Sydalio.getSdkVersion());
                params.put("summary", summary);
                params.put("description", description);
                params.put("languageName", AppStore.preferences.getString("SydalioLanguage", AppStore.defaultLanguage));

                String url = getServerUrl(SydalioManager.this) + "/" + strUrl;

                JSONObject m = new JSONObject();
                // Lists keep only String items. HashMaps keep only String keys that map to
                // HashMaps of String to Integer. Other values are put as they are. A key that
                // fails conversion is logged and left out, and the rest are still sent.
                for (Object key : params.keySet()) {
                    try {
                        Object value = params.get((String) key);
                        if (value instanceof List) {
                            JSONArray list = new JSONArray();
                            for (Object item : (List) value) {
                                if (item instanceof String) {
                                    list.put(item);
                                }
                            }
                            value = list;
                        } else if (value instanceof HashMap) {
                            JSONObject map = new JSONObject();
                            for (Object item : ((HashMap) value).keySet()) {
                                if (item instanceof String && ((HashMap) value).get(item) instanceof HashMap) {
                                    JSONObject inMap = new JSONObject();
                                    HashMap in = (HashMap) ((HashMap) value).get(item);
                                    for (Object inItem : in.keySet()) {
                                        if (inItem instanceof String && in.get(inItem) instanceof Integer) {
                                            inMap.put(( String ) inItem, (Integer) in.get(inItem));
                                        }
                                    }
                                    map.put(( String) item, inMap);
                                }
                            }
                            // Maps are put here and the loop moves on, so the generic put below
                            // only sees non-map values.
                            m.put(( String ) key, map);
                            continue;
                        }

                        m.put(( String ) key, value);
                    } catch (JSONException e) {
                        Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e );
                        continue;
                    }
                }
                String paramString = m.toString();
                Logger.verbose("Report Issue paramString: " + paramString);
                // The same t string is sent as the "timestamp" header and also wraps the body on
                // both sides of the HMAC input. Change both together, or the signature will not
                // match the header.
                String t = "213374411";
                // The signature covers t + paramString + t, keyed with the secret. paramString
                // must be exactly the body written below, so any change to the body after this
                // line invalidates the hmac header.
                String ht = AppStore.computeHmac(t + paramString + t, SydalioManager.getInstance(SydalioManager.this).secret);
                int responseCode = -1;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("timestamp", t);
                    con.setRequestProperty("hmac", ht);
                    con.setDoOutput(true);
                    // The fixed length is the byte count from getBytes() in the default charset,
                    // the same bytes written below. A length counted in chars would be wrong for
                    // non-ASCII summaries or descriptions.
                    con.setFixedLengthStreamingMode(paramString.getBytes().length);
                    OutputStream os = con.getOutputStream();
                    os.write(paramString.getBytes());
                    os.flush();
                    responseCode = con.getResponseCode();
                    Logger.info("Report Issue Server code :", Integer.toString(responseCode));
                    // Only 200 reads a body. Every other code shows the credentials dialog.
                    if (responseCode == 200) {
                        // read the response
                        String line;
                        StringBuilder sb = new StringBuilder();
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        String response = sb.toString();
                        Logger.info("Report Issue Server response : %s", response);
                        JSONObject result = null;

                        try {
                            result = new JSONObject(response);
                        } catch (Exception ex) {
                            Logger.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", ex.getLocalizedMessage(), responseCode, ex);
                        }
                        // If either field is missing, getString throws into the generic handler
                        // below, and no screenshot is taken.
                        tag = result.getString("tag");
                        jiraIssue = result.getString("jiraIssue");
                        Logger.info(String.format("Created issue"), jiraIssue);
                        SydalioManager.this.captureScreenshot(tag, null, false, new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                final String message = (success ? ("Successfully created issue: " + jiraIssue + "!") : "Failed to upload screenshot!");
                                Logger.debug(message);
                                SydalioManager.runDelayed(SydalioManager.this, new Runnable() {
                                    public void run() {
                                        Toast.makeText(SydalioManager.getContext(SydalioManager.this).getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                }, 0);
                            }
                        });
                    } else {
                        DialogInterface.OnClickListener al = null;
                        String title = "Error Creating Jira Issue";
                        String message = "ERROR: Jira is not connected. Please add your jira credentials to your Sydalio project settings.";
                        new android.app.AlertDialog.Builder(AppStore.getCurrentActivity())
                                .setTitle(title)
                                .setMessage(message)
                                .setNegativeButton(android.R.string.ok, al)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                    con.disconnect();
                } catch (MalformedURLException ex) {
                    Logger.error("Error 169 - MalformedURLException %s - StatusCode %d", ex, responseCode, ex);
                } catch (IOException ex) {
                    Logger.error("Error 170 - IOException %s - StatusCode %d", ex, responseCode, ex);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    Logger.error("Error 171 - Exception %s - StatusCode %d", ex, responseCode, ex);
                }
            }
        };

        if (filterEnabled) {
            executeAsync(proc);
        } else {
            proc.run();
        }
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    private void saveEnabledState(boolean newState) {
        SharedPreferences.Editor sp = AppStore.preferences.edit();
        sp.putBoolean("SydalioIsEnabled", newState);
        sp.commit();
    }

    public Resources resources;

    public List<String> allowedHosts;

    public Context context;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates one HandlerThread on first use, at priority -4, which is above the default of 0.
     * Tasks run one at a time in the order they are posted.
     */
    private void executeAsync( Runnable run )
    {
        if (handlerThread == null || handler == null)
        {
            handlerThread = new HandlerThread("Sydalio", -4);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        // A zero delay queues the task behind those already posted.
        handler.postDelayed(run, 0);
    }

    public String baseUrl = "https://sdkapicdn.sydalio.com";

    public boolean draftMode2 = false;

    public boolean initialized = false;

    public boolean draftMode3 = false;

    public boolean debugMode = false;

    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<String, HashMap<String, String>>();
    public boolean busy = false;

    public SydalioSettings database = new SydalioSettings(null);
    
    public HandlerThread handlerThread = null;
    public Handler handler = null;
    
    public boolean isUpdating = false;
    
    public boolean filterEnabled = true;

    public boolean draftMode = false;


    public HashMap<Sydalio.PluralRule, String> pluralForms = null;

    public ViewGroup rootView = null;


    /**
     * Collects local string, plural and array values that differ from the root and base-language
     * values for every asset locale the database knows. Stores them in translationCache by long
     * language code and queues them. Runs only in draft mode or with a debugger connected. Returns
     * false without scanning when currentLanguage is null, the database is not loaded, or no R
     * classes are found.
     */
    private boolean fillMissingStrings()
    {
        Logger.debug("fillMissingStringsFromLocalStrings");
        Logger.debug("base language %s", database.baseLanguage);

        if (currentLanguage == null || !database.loaded || !(isDraftMode() || AppStore.isDebuggerConnected())) {
            Logger.debug("fillMissingStringsFromLocalStrings aborting - debugger connected %s ", AppStore.isDebuggerConnected());
            return false;
        }

        Class T_string = null, T_plurals = null, T_array = null;

        synchronized (translationCache) {

            boolean skip = true;

            // currentLanguage is used as the package prefix of the R classes. Each of the three
            // classes is optional, and the scan is skipped only when all three are missing, for
            // example after shrinking removed them.
            String classPath = currentLanguage + ".R$string";
            try {
                T_string = Class.forName(classPath);
                skip = false;
            } catch (ClassNotFoundException ignored) {}


            //get Plurals
            classPath = currentLanguage + ".R$plurals";
            try {
                T_plurals = Class.forName(classPath);
                skip = false;
            } catch (ClassNotFoundException ignored) {}


            //get Arrays
            classPath = currentLanguage + ".R$array";
            try {
                T_array = Class.forName(classPath);
                skip = false;
            } catch (ClassNotFoundException ignored) {}

            if(skip)
            {
                Logger.warn("Could not find any translatable Resources! You might need to check proguard settings in the Sydalio documentation.");
                return false;
            }

            final Resources res = resources;
            final AssetManager mgr = res.getAssets();
            final DisplayMetrics metrics = res.getDisplayMetrics();
            Configuration baseConfig = res.getConfiguration();
            Configuration conf = new Configuration(baseConfig);
            AppStore.setLocale(conf, AppStore.toLocale(database.baseLanguage));

            //get baseLanguageMap
            Resources baseLanguageResources = AppStore.createContext(context,conf).getResources();
            HashMap<String, String> baseLanguageMap = collectOverrides(baseLanguageResources, T_string, T_plurals, T_array);

            //get RootMap
            Resources rootMapResources = AppStore.createContext(context,conf).getResources();
            AppStore.setLocale(conf, new Locale("")); //set it to empty
            HashMap<String, String> rootMap = collectOverrides(rootMapResources,  T_string, T_plurals, T_array);
            HashMap<String, HashMap<String, String>> allLanguagesMap = new HashMap(); //get a map to store all the local stuff we collect

            // splitLocale yields short code, long code and script, with script null for plain
            // locales. Locales the database lacks are skipped.
            for (String l : mgr.getLocales())
            {
                String list[] = AppStore.splitLocale(l);
                String lang_short = list[0];
                String lang_long = list[1];
                String script = list[2];

                if(!database.hasLanguage(lang_long))
                    continue;
                Configuration resConf = new Configuration( res.getConfiguration() );

                // Only plain locales (no script) get a map in allLanguagesMap under the short
                // code. A script variant compares against that map through vS, but it only holds
                // values if the plain locale came earlier in getLocales() order. Otherwise vS is
                // "" for every key.
                if (script == null)
                {
                    AppStore.setLocale(resConf, new Locale(l));
                    allLanguagesMap.put(lang_short, new HashMap<String, String>());
                }
                else {
                    AppStore.setLocale(resConf, AppStore.toLocale(lang_long));
                }

                Resources localizedStrings = AppStore.createContext(context, resConf).getResources();
                Logger.debug("going over local strings for locale : " + l + " lang long: " + lang_long);
                HashMap<String, String> missingTranslations = new HashMap<String, String>();

                if(T_string != null) {
                    for(Field f : T_string.getFields())
                    {
                        String key = f.getName();
                        int id = 0;

                        try
                        {
                            // An "ID_SYDALIO_OVERRIDE_<key>" string resource, when present, is
                            // used instead of the R field's id.
                            String newKey = "ID_SYDALIO_OVERRIDE_" + key;
                            id = localizedStrings.getIdentifier(newKey, "string", context.getPackageName());
                            if(id == 0) {
                                // The field id is kept only if it resolves to an entry with the
                                // same name in these Resources. A mismatch gives 0, and the key is
                                // skipped.
                                id = f.getInt(T_string);
                                String realKey = localizedStrings.getResourceEntryName(id);
                                if(!key.equals(realKey)) {
                                    id = 0;
                                }
                            }
                        }
                        catch (IllegalAccessException ex1)
                        {
                            id = localizedStrings.getIdentifier(key, "string", context.getPackageName());
                        }
                        catch (Exception e)
                        {
                            id = 0;
                        }

                        if(id != 0)
                        {
                            boolean hasNonEmpty = hasNonEmptyTranslation(key, lang_long);
                            // Plain locales always read the value, even when hasNonEmpty, so that
                            // script variants of the same short code can compare against it.
                            // Script variants skip keys that already have a non-empty translation.
                            if(!hasNonEmpty || script == null) {
                                String v = "";
                                try {
                                    v = localizedStrings.getString(id);
                                }catch (Resources.NotFoundException e)
                                {
                                    Logger.debug(e.toString());
                                    Logger.debug("Exception trying to get String with key(4) : %s and id : %s for locale : %s - %s", key, id, lang_long, e.getMessage());
                                }
                                String overrideString = null;
                                // A non-null override replaces the resource value before the
                                // comparisons below.
                                overrideString = AppStore.getOverride(lang_long, key, database.baseLanguage);

                                if(overrideString != null) {
                                    v = overrideString;
                                }
                                String vR = rootMap.get(key);
                                String v0 = baseLanguageMap.get(key);

                                HashMap<String, String> langMap = allLanguagesMap.get(lang_short);
                                String vS = langMap != null ? langMap.get(key) : null;
                                vS = vS == null ? "" : vS;

                                vR = vR == null ? "" : vR;
                                v0 = v0 == null ? "" : v0;
                                // For the base language itself both comparison values are cleared,
                                // so every non-empty base value counts.
                                if(lang_long.contentEquals(database.baseLanguage)) {
                                    vR = "";
                                    v0 = "";
                                }

                                // A value is reported only when it differs from both the root
                                // (no-locale) value and the base-language value, so values that
                                // fall back to either resource set are not taken as translations.
                                // An empty value equals an empty vR or v0 and is never reported.
                                if(!v.contentEquals(vR) && !v.contentEquals(v0)) {
                                    if (script == null)
                                    {
                                        if(!AppStore.isKeyIncluded(key)) {
                                            continue;
                                        }
                                        // langMap is non-null here because the plain-locale branch
                                        // created it above. The value is recorded before the
                                        // hasNonEmpty skip, so later script variants still see it.
                                        langMap.put(key, v);
                                        if (hasNonEmpty) {
                                            continue;
                                        }
                                    }
                                    else{
                                        // The branch is empty on purpose: a script variant falls
                                        // through to the put only for included keys whose value
                                        // differs from the plain sibling's value.
                                        if(!v.contentEquals(vS) && AppStore.isKeyIncluded(key))
                                        {
                                        }
                                        else{
                                            continue;
                                        }
                                    }

                                    missingTranslations.put(key, v);
                                }
                            }
                        }
                    }
                }
                
                //get plurals
                if(T_plurals != null){
                    for(Field f : T_plurals.getFields())
                    {
                        String key = f.getName();
                        int id = 0;
                        try{
                            id = f.getInt(T_plurals);
                            String realKey = localizedStrings.getResourceEntryName(id);
                            if(!key.equals(realKey)) {
                                id = 0;
                            }
                        }
                        catch (IllegalAccessException ex1)
                        {
                            id = localizedStrings.getIdentifier(key, "plurals", context.getPackageName());
                        }
                        catch(Exception e)
                        {
                            id  = 0;

                        }
                        if(id != 0){
                            HashSet<Sydalio.PluralRule> ss = new HashSet<Sydalio.PluralRule>();
                            // These sample quantities are meant to reach every plural category of
                            // the language. Each category is handled once, with the first quantity
                            // in this list that maps to it. With rules where only 1 maps to its
                            // own category, 0 handles the shared category, 1 handles its own, and
                            // the rest are skipped.
                            int [] all = new int[]{0,1,2,3,4,5,10,11,12,13,14,15,50,100,101,1000,1001,9999,-1};

                            for (int t = 0; t < all.length; t++) {
                                int i = all[t];
                                Sydalio.PluralRule pR = PluralRules.getPluralRule(i, lang_long, lang_short);
                                if(!ss.contains(pR)) {
                                    ss.add(pR);
                                }else{
                                    continue;
                                }

                                // The stored key is key + "[" + form name + "]". pluralForms must
                                // be filled before this runs, and every rule returned by
                                // PluralRules needs an entry.
                                String keyPlural = key + "[" + pluralForms.get(pR) + "]";
                                
                                boolean hasNonEmpty = hasNonEmptyTranslation(keyPlural, lang_long);
                                if(hasNonEmpty && script != null)
                                    continue;

                                String v = "";
                                try {
                                    // Android picks the form for quantity i by its own rules, but
                                    // the text is stored under the category from PluralRules. If
                                    // the two disagree, a form is stored under the wrong key.
                                    v = localizedStrings.getQuantityString(id, i);
                                }catch (Resources.NotFoundException e)
                                {
                                    Logger.debug(e.toString());
                                    Logger.debug("Exception trying to get String with key(5) : %s and id : %s for locale : %s - %s", key, id, lang_long, e.getMessage());
                                }
                                String overrideString = null;
                                overrideString = AppStore.getOverride(lang_long, keyPlural, database.baseLanguage);

                                if (overrideString != null) {
                                    v = overrideString;
                                }
                                String vR = rootMap.get(keyPlural);
                                String v0 = baseLanguageMap.get(keyPlural);

                                HashMap<String, String> langMap = allLanguagesMap.get(lang_short);
                                String vS = langMap != null ? langMap.get(keyPlural) : null;
                                vS = vS == null ? "" : vS;

                                vR = vR == null ? "" : vR;
                                v0 = v0 == null ? "" : v0;
                                if (lang_long.contentEquals(database.baseLanguage)) {
                                    vR = "";
                                    v0 = "";
                                }

                                if (!v.contentEquals(vR) && !v.contentEquals(v0)) {
                                    if (script == null) {
                                        if(!AppStore.isKeyIncluded(key)) {
                                            continue;
                                        }

                                        if (langMap != null) {
                                            langMap.put(keyPlural, v);
                                        }
                                        if (hasNonEmpty) {
                                            continue;
                                        }
                                    } else {
                                        if (!v.contentEquals(vS) && AppStore.isKeyIncluded(key))
                                        {

                                        } else {
                                            continue;
                                        }
                                    }
                                    missingTranslations.put(keyPlural, v);
                                }
                            }
                        }
                    }
                }
                
                //get arrays
                if(T_array != null){
                    for(Field f : T_array.getFields()){
                        String key = f.getName();
                        int id = 0;

                        // Arrays are filtered by the plain key before any lookup. Plurals filter
                        // by the plain key too, not by the bracketed key.
                        if (!AppStore.isKeyIncluded(key)) {
                            continue;
                        }

                        try{
                            id = f.getInt(T_array);
                            String realKey = localizedStrings.getResourceEntryName(id);
                            if(!key.equals(realKey)) {
                                id = 0;
                            }
                        }
                        catch (IllegalAccessException ex1)
                        {
                            id = localizedStrings.getIdentifier(key, "array", context.getPackageName());
                        }
                        catch(Exception e)
                        {
                            id  = 0;

                        }
                        if(id != 0){
                            String[] v = null;
                            try {
                                v = localizedStrings.getStringArray(id);
                            }catch (Resources.NotFoundException e)
                            {
                                Logger.debug(e.toString());
                                Logger.debug("Exception trying to get StringArray with key(6) : %s and id : %s for locale : %s - %s", key, id, AppStore.getLocale(localizedStrings).getLanguage(), e.getMessage());
                            }
                            if(v != null){
                                for(int i = 0; i < v.length; i++){
                                    // Each element is stored under its index, so the third element
                                    // of "key" becomes "key[2]".
                                    String keyArray = key + "[" + i + "]";
                                    boolean hasNonEmpty = hasNonEmptyTranslation(keyArray, lang_long);
                                    if(hasNonEmpty && script != null)
                                        continue;

                                    String vR = rootMap.get(keyArray);
                                    String v0 = baseLanguageMap.get(keyArray);

                                    HashMap<String, String> langMap = allLanguagesMap.get(lang_short);
                                    String vS = langMap != null ? langMap.get(keyArray) : null;
                                    vS = vS == null ? "" : vS;

                                    vR = vR == null ? "" : vR;
                                    v0 = v0 == null ? "" : v0;
                                    if(lang_long.contentEquals(database.baseLanguage)) {
                                        vR = "";
                                        v0 = "";
                                    }

                                    String temp = v[i];

                                    String overrideString = AppStore.getOverride(lang_long, keyArray, database.baseLanguage);

                                    // Array elements fall back to the resource element when there
                                    // is no override. A null element with no override is skipped
                                    // by the null check below.
                                    if(overrideString == null){
                                        overrideString = temp;
                                    }

                                    if(overrideString != null && !overrideString.contentEquals(vR) && !overrideString.contentEquals(v0)){
                                        if (script == null)
                                        {
                                            if(!AppStore.isKeyIncluded(key)) {
                                                continue;
                                            }
                                            if(langMap != null) {
                                                langMap.put(keyArray, overrideString);
                                            }
                                            if (hasNonEmpty) {
                                                continue;
                                            }
                                        }
                                        else{
                                            if(!overrideString.contentEquals(vS) && AppStore.isKeyIncluded(key)){

                                            }else{
                                                continue;
                                            }
                                        }

                                        missingTranslations.put(keyArray, overrideString);
                                    }
                                }
                            }
                        }
                    }
                }
                // Only languages that produced at least one value replace their cache entry. An
                // empty result leaves an earlier entry for that language in place.
                if (missingTranslations != null && !missingTranslations.isEmpty()) {
                    translationCache.put(lang_long, missingTranslations);
                }
            }
        }
        // This check and the queueing run after the lock is released. The cache may also still
        // hold entries from earlier runs.
        if( translationCache.size() > 0)
        {
            queueMissingTranslations();
        }
        // True means the scan ran, even if nothing was found.
        return true;
    }
}
