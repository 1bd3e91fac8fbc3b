package com.sydalio.android;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.AppStore;
import core.ApplangaCallback;
import logging.Logger2;
import reader.JsonResponseReader;

public class SydalioManager {
    public String currentLanguage;
    public AppStore appStore;
    public Context context;
    public Resources resources;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String baseUrl = "https://sdkapicdn.sydalio.com";
    public String apiKey = null;
    public boolean draftMode2 = false;
    public boolean initialized = false;
    public boolean draftMode3 = false;

    public boolean debugMode = false;

    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<>();

    public boolean busy = false;

    public SydalioSettings database = new SydalioSettings(null);

    public Handler handler = null;

    public boolean enabled2 = true;
    public boolean filterEnabled = true;
    public boolean draftModeEnabled = true;

    /**
     * Ticks every second, but only onFinish does any work.
     */
    public class MissingTranslationTimer extends CountDownTimer {
        public SydalioManager owner;

        public MissingTranslationTimer(long millisInFuture, SydalioManager owner) {
            super(millisInFuture, 1000);
            this.owner = owner;
        }

        @Override
        public void onTick(long l) {}

        @Override
        public void onFinish() {
            boolean hasMissing = false;
            synchronized (getMissingTranslations(owner)) {
                hasMissing = getMissingTranslations(owner).size() > 0;
            }
            // Missing entries are cleared only after the sync reports success. A failed sync keeps
            // them for the next attempt.
            if(hasMissing) {
                Logger2.debug("Send missing Translations.");

                owner.syncMissingTranslations(null, null, new ApplangaCallback(){

                    @Override
                    public void onResult(boolean result) {
                        if(result){
                            synchronized (getMissingTranslations(owner)) {
                                Logger2.info("Updated missing Translations.");
                                getMissingTranslations(owner).clear();
                            }
                        }
                    }
                });
            }
            // The timer is marked inactive right away, before the asynchronous sync result
            // arrives, and also when there was nothing to send.
            setTimerActive(owner, false);
        }
    }

	/**
	 * Builds the request from groups and languages (defaults when null or empty), signs it, sends
	 * it, and passes the parsed response to the translation store.
	 */
	private synchronized void updateTranslations(final List<String> groups, final List<String> languages, final String serverURL, final ApplangaCallback callback) {
        if(database.enabled) {

            Logger2.debug("update called with parameters groups: %s and languages: %s", groups, languages);
            final SydalioManager manager = this;
            Runnable updateRunnable = new Runnable() {
                ApplangaCallback callback;

                public Runnable setCallback(ApplangaCallback callback) {
                    this.callback = callback;
                    return this;
                }

                @Override
                public void run() {
                    boolean success = false;
                    //Check parameters for defaults
                    List<String> groups2 = null;
                    List<String> languages2 = null;

                    // An empty list counts the same as null and falls back to the defaults. Passed
                    // groups are copied, so the caller's list is never changed.
                    if (groups != null && groups.size() > 0) {
                        groups2 = new ArrayList<>();
                        groups2.addAll(groups);
                    } else {
                        groups2 = getDefaultGroups(manager);
                    }
                    if (languages != null && languages.size() > 0)
                        languages2 = filterLanguages(SydalioManager.this, languages);
                    else
                        languages2 = filterLanguages(SydalioManager.this, getDefaultLanguages(manager));

                    Logger2.verbose("update will execute with groups: %s and languages: %s", groups2, languages2);

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // check if there are missing translations
                    boolean addRequestData = false;
                    // The map stays locked while it is serialized. The timer clears it under the
                    // same lock after a successful sync, so entries are never read while being
                    // cleared.
                    synchronized (getMissingTranslations(manager)) {
                        if (getMissingTranslations(manager).size() > 0) {
                            JSONObject missingEntries = new JSONObject();
                            try {
                                for (Map.Entry<String, HashMap<String, String>> entry : getMissingTranslations(manager).entrySet()) {
                                    HashMap<String, String> value = entry.getValue();
                                    JSONObject missingKeys = new JSONObject();
                                    for (Map.Entry<String, String> keyEntry : value.entrySet()) {
                                        // A null value would make JSONObject.put drop the key, so
                                        // an empty string is sent instead and the missing key
                                        // still reaches the server.
                                        missingKeys.put(keyEntry.getKey(), keyEntry.getValue() != null ? keyEntry.getValue() : "");
                                    }
                                    missingEntries.put(entry.getKey(), missingKeys);
                                    // Languages that only have missing entries are added to the
                                    // request, so their translations come back in the same
                                    // response.
                                    if (!languages2.contains(entry.getKey())) {
                                        languages2.add(entry.getKey());
                                        Logger2.verbose("Add missing string lang which was not requested = " + entry.getKey());
                                    }
                                }
                            } catch (JSONException e) {
                                Logger2.error("Error 164 - Error preparing Missing Strings. %s", e.getLocalizedMessage(), e);
                            }
                            params.put("missingEntries",missingEntries);

                            Logger2.verbose("missing json %s", missingEntries);

                            addRequestData = true;
                        }
                    }

                    HashMap<String, HashMap<String, Integer>> requestedDataHash = new HashMap<>();

                    for (String language : languages2) {
                        HashMap<String, Integer> langHash = new HashMap<>();

                        for (String group : groups2) {
                            // In draft mode every group is sent with 0 instead of its stored
                            // per-group, per-language value.
                            Integer datetime = 0;

                            if (!isDraftMode())
                                datetime = getTranslationStore(SydalioManager.this).lookupTranslation(group, language);

                            langHash.put(group, datetime);
                        }

                        requestedDataHash.put(language, langHash);
                    }

                    params.put("requestedData", requestedDataHash);

                    // When checkD1 holds and isKeyAllowed rejects the server URL, device data is
                    // added and the request turns into a POST.
                    if(checkD1(manager) && !isKeyAllowed(manager, serverURL))
                        addRequestData = true;

                    if(isDraftMode()) {
                        params.put("returnDraft", true);
                        addRequestData = true;
                    }

                    //add RequestData to Body
                    if(addRequestData) {
                        // These values go in the body only for POST. The GET branch sends the same
                        // values as headers.
                        params.put("deviceModel", AppStore.deviceModel);
                        params.put("genuine", AppStore.genuine);
                        params.put("platform", AppStore.platform);
                        params.put("operatingSystem", AppStore.operatingSystem);
                        params.put("bundleIdentifier", AppStore.bundleIdentifier);
                        params.put("bundleVersion", AppStore.bundleVersion);
                        params.put("did", AppStore.did);
                        params.put("deviceLanguage", AppStore.deviceLanguage);
                        params.put("deviceLanguageLong", AppStore.deviceLanguageLong);
                        params.put("deviceLocale", AppStore.deviceLocale);
                        params.put("sdkVersion", Sydalio.getSdkVersion());
                    }

                    // The host comes from the serverURL argument, not the baseUrl field.
                    String hostURL = serverURL + "/v4/mobile-apps/sdk/" + getTranslationStore(manager).appId;

                    HttpURLConnection urlConnection = null;
                    URL url = null;

                    HashMap<String, Object> sendParams = params;

                    JSONObject bodyObject = new JSONObject();
                    for (String key : sendParams.keySet()) {
                        try {
                            Object value = sendParams.get(key);
                            // The conversion keeps only String list elements and only String to
                            // (String to Integer) maps. missingEntries is already a JSONObject and
                            // passes through unchanged. A HashMap of any other shape would become
                            // an empty object.
                            if(value instanceof List) {
                                JSONArray jsonArray = new JSONArray();
                                for(Object obj : (List<?>) value) {
                                    if(obj instanceof String)
                                        jsonArray.put(obj);
                                }
                                value = jsonArray;
                            }else if(value instanceof HashMap<?,?>) {
                                JSONObject jsonObject = new JSONObject();
                                for(Object hashKey: ((HashMap<?,?>)value).keySet()) {
                                    if (hashKey instanceof String && ((HashMap) value).get(hashKey) instanceof HashMap<?, ?>) {
                                        JSONObject newObject = new JSONObject();
                                        HashMap<?,?> valueHashMap = (HashMap<?, ?>) ((HashMap) value).get(hashKey);
                                        for (Object valueKey : valueHashMap.keySet()) {
                                            if (valueKey instanceof String && valueHashMap.get(valueKey) instanceof Integer ) {
                                                newObject.put((String)valueKey, (Integer) valueHashMap.get(valueKey));
                                            }
                                        }
                                        jsonObject.put((String)hashKey, newObject);
                                    }
                                }
                                value = jsonObject;
                            }

                            bodyObject.put(key, value);
                        } catch (JSONException e) {
                            Logger2.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                        }
                    }

                    JSONObject requestedData = null;

                    ArrayList<String> keys = null;

                    try {
                        // requestedData is always put before this, so getJSONObject finds it.
                        requestedData = bodyObject.getJSONObject("requestedData");

                        keys = new ArrayList<>();

                        Iterator <String> it = requestedData.keys();
                        while(it.hasNext()){
                            keys.add(it.next().toString());
                        }
                        // Languages are re-inserted in sorted order, so the serialized
                        // requestedData lists them alphabetically rather than in HashMap order. If
                        // this step throws, the unsorted object stays in the body.
                        Collections.sort(keys);

                        JSONObject modifiedRequestedData = new JSONObject();
                        for (String valueKey : keys) {
                            modifiedRequestedData.put(valueKey, requestedData.get(valueKey));
                        }

                        bodyObject.put("requestedData", modifiedRequestedData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // This one string is the HMAC input, the GET query parameter and the POST
                    // body, so what is signed is exactly what is sent. Anything added to
                    // bodyObject after this line would be neither signed nor sent.
                    String inputStr2 = bodyObject.toString();

                    // The body is signed wrapped on both sides by this literal, and the same
                    // literal is sent as the timestamp header at 291. The two are written
                    // separately, so changing one leaves the other as it was.
                    String stringWithTime = "213374411" + inputStr2 + "213374411";

                    final String hashValue = AppStore.computeHmac(stringWithTime, getTranslationStore(manager).hmacKey);

                    // POST is used only when extra data rides in the body: missing entries, the
                    // checkD1 case, or draft mode. Otherwise the body goes URL-encoded into the
                    // params query and the device fields move to headers.
                    boolean usePost = addRequestData;

                    int responseCode = -1;

                    try {
                        if (!usePost)
                            hostURL = hostURL + "?params=" + java.net.URLEncoder.encode(inputStr2, "UTF-8");

                        url = new URL(hostURL);

                        Logger2.verbose("sydalio host url '%s'", hostURL);

                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod(usePost ? "POST" : "GET");
                        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        urlConnection.setRequestProperty("timestamp", "213374411");
                        urlConnection.setRequestProperty("hmac", hashValue);
                        urlConnection.setRequestProperty("lastversion", Integer.toString(getTranslationStore(manager).lastVersion));
                        if (usePost) {
                            urlConnection.setDoOutput(true);
                            // The declared length and the written bytes both come from getBytes()
                            // with the default charset, so they match. Changing the encoding on
                            // one line but not the other breaks the fixed-length stream.
                            urlConnection.setFixedLengthStreamingMode(inputStr2.getBytes().length);
                            OutputStream os = urlConnection.getOutputStream();
                            os.write(inputStr2.getBytes());
                            os.flush();
                        } else {
                            urlConnection.setRequestProperty("deviceModel", AppStore.deviceModel);
                            urlConnection.setRequestProperty("genuine", AppStore.genuine);
                            urlConnection.setRequestProperty("platform", AppStore.platform);
                            urlConnection.setRequestProperty("operatingSystem", AppStore.operatingSystem);
                            urlConnection.setRequestProperty("bundleIdentifier", AppStore.bundleIdentifier);
                            urlConnection.setRequestProperty("bundleVersion", AppStore.bundleVersion);
                            urlConnection.setRequestProperty("did", AppStore.did);
                            urlConnection.setRequestProperty("deviceLanguage", AppStore.deviceLanguage);
                            urlConnection.setRequestProperty("deviceLanguageLong", AppStore.deviceLanguageLong);
                            urlConnection.setRequestProperty("deviceLocale", AppStore.deviceLocale);
                            urlConnection.setRequestProperty("sdkVersion", Sydalio.getSdkVersion());
                        }
                        responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            JsonResponseReader reader2 = null;

                            // Accept-Encoding is set explicitly above, so HttpURLConnection does
                            // not decompress on its own. The gzip stream is unwrapped here, and
                            // only when the header is exactly "gzip".
                            if ((urlConnection.getContentEncoding() != null) && urlConnection.getContentEncoding().equals("gzip")) {
                                GZIPInputStream gzipInput = new GZIPInputStream(urlConnection.getInputStream());
                                InputStreamReader reader = new InputStreamReader(gzipInput, "UTF-8");
                                reader2 = new JsonResponseReader(reader);
                            } else {
                                InputStreamReader reader = new InputStreamReader(urlConnection.getInputStream(), "UTF-8");
                                reader2 = new JsonResponseReader(reader);
                            }

                            success = getTranslationStore(manager).readResponse(reader2);

                            if (success) {
                                Logger2.debug("Response content length (in Bytes): %d", reader2.getContentLength());

                                // A successful draft response without draft access turns the
                                // manager off and drops the draft cache.
                                if (manager.isDraftMode() && !SydalioManager.this.hasDraftAccess()) {
                                    setActive(manager, false);
                                    clearDraftCache(manager);
                                }

                                // Update listeners are notified only on the POST path.
                                if (usePost)
                                    notifyUpdated(manager);
                            }

                            // This static flag is one-shot: the first 200 response runs
                            // checkStringCapture once, whether or not parsing succeeded.
                            if (SydalioManager.isEnabled2()) {
                                SydalioManager.setEnabled2(false);
                                checkStringCapture(SydalioManager.this);
                            }
                        } else {
                            StringBuilder sb = new StringBuilder();
                            // error responses carry their body in the error stream
                            InputStream errorStream = urlConnection.getErrorStream();
                            // When there is no error stream, the input stream is read instead. For
                            // an error code that read can throw IOException, which the outer catch
                            // logs.
                            BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : urlConnection.getInputStream()));
                            String inputLine;
                            while ((inputLine = br.readLine()) != null) {
                                sb.append(inputLine);
                            }
                            String bodyString = sb.toString();
                            urlConnection.disconnect();
                            JSONObject responseJson = null;
                            try {
                                // An error body may not be JSON. Parse failures are only logged,
                                // and success stays false either way.
                                responseJson = new JSONObject(bodyString);
                            } catch (Exception e) {
                                Logger2.error("Error 166 - Exception while parsing response. (%s, StatusCode = %d)", e.getLocalizedMessage(), responseCode, e);
                            }

                            if (responseJson == null) {
                                Logger2.error("Error 167 - Failed to parse json response. (%s, StatusCode = %d)", bodyString, responseCode);
                            } else {
                                String errorMessage = null;
                                try {
                                    errorMessage = responseJson.getString("message");
                                } catch (JSONException e) {
                                    Logger2.verbose("Error doesn't contain a message. (%s, StatusCode = %d)", bodyString, responseCode);
                                }
                                Logger2.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage == null ? "No message found" : errorMessage), responseCode);
                            }
                            success = false;
                        }

                        urlConnection.disconnect();
                    } catch (MalformedURLException exception) {
                        Logger2.error("Error 169 - MalformedURLException %s - StatusCode %d", exception, responseCode, exception);
                    } catch (IOException ex) {
                        Logger2.error("Error 170 - IOException %s - StatusCode %d", ex, responseCode, ex);
                        ex.printStackTrace();
                    } catch (Exception e) {
                        Logger2.error("Error 171 - Exception %s - StatusCode %d", e, responseCode, e);
                    } finally {
                        // This one-shot static flag logs initialization on the first completed
                        // attempt, including failures and exceptions, because it sits in finally.
                        if (SydalioManager.isEnabled()) {
                            SydalioManager.setEnabled(false);
                            Logger2.info("%sinitialized!", success ? "successfully " : "");
                        }

                        // The callback runs exactly once for any request that reached the try
                        // block, on the thread that ran the runnable.
                        if (callback != null)
                            callback.onResult(success);
                    }
                }
            }.setCallback(callback);

            // With filterEnabled false, the whole request and its callback run on the calling
            // thread while this synchronized lock is held. With it true, the lock only covers
            // scheduling.
            if (filterEnabled) {
                executeAsync(updateRunnable);
            } else {
                updateRunnable.run();
            }
        }else {
            // A disabled database reports failure at once, without any network call.
            if(callback != null)
                callback.onResult(false);
        }
    }
}
