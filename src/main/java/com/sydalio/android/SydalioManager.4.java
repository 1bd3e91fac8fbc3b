package com.sydalio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import base.Logger2;
import base.ScreenshotData;

import util.AppStore;
import util.ResultCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SydalioManager {

    public static SydalioManager instance;
    public String currentLanguage;
    public AppStore appStore;
    public Context context;
    public Resources resources;
    public UploadTimer mauTimer;
    public List<String> keys;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String baseUrl = "https://sdkapicdn.sydalio.com";
    public String apiKey = null;
    public boolean draftMode2 = false;
    public boolean initialized = false;
    public boolean busy = false;
    public boolean started = false;
    public final HashMap<String, HashMap<String, String>> translationCache = new HashMap<>();
    public boolean mappingMode = false;
    public SydalioSettings database = new SydalioSettings(null);

    /**
     * A text found on screen. An x, y, width or height of -1 means the string has no known
     * position, as with screen labels.
     */
    public class CollectedString {
        public int x;
        public int y;
        public int width;
        public int height;
        public String key;
        public String value;

        public CollectedString(String key, String value) {
            this.x = -1;
            this.y = -1;
            this.width = -1;
            this.height = -1;
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return "" +
                    CollectedString.class.getSimpleName() + System.getProperty("line.separator") +
                    "key : " + key + System.getProperty("line.separator") +
                    "value : " + value + System.getProperty("line.separator") +
                    "x : " + x + System.getProperty("line.separator") +
                    "y : " + y + System.getProperty("line.separator") +
                    "width : " + width + System.getProperty("line.separator") +
                    "height : " + height;
        }

        public CollectedString(String key, String value, int x, int y, int width, int height) {
            this.key = key;
            this.value = value;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    private void saveDraftMode() {
        SharedPreferences.Editor editor = AppStore.preferences.edit();
        editor.putBoolean("isInDraftMode", isInDraftMode());
        // commit writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

    private void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    private void saveLastMauTime() {
        // Wall-clock millis, so it can move if the device clock is changed.
        long lastMauTime = System.currentTimeMillis();

        SharedPreferences sharedPreferences = AppStore.preferences;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("SydalioLastMAU", lastMauTime);
        // apply stores asynchronously, so a read straight after may still see the old value in
        // other processes.
        editor.apply();
    }

    private void uploadScreen(final String screenTag, final List<CollectedString> stringPositions, final ScreenshotData screenshotData, final boolean useOCR, final ResultCallback<Boolean> resultCallback) {
        Logger2.debug("uploadScreen called with parameters screenTag: %s, screenshotData: %s", screenTag, screenshotData);

        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override
            public void run() {
                SydalioManager thisSydalioManager = SydalioManager.this;
                // SydalioManager.this and the three inputs print as 1 or 0 in that order, so
                // "110" in the log means stringPositions was null.
                if (thisSydalioManager == null || screenTag == null || stringPositions == null) {
                    Logger2.warn("Uploading screen aborted. " +
                            (thisSydalioManager != null ? 1 : 0) +
                            (screenTag != null ? 1 : 0) +
                            (stringPositions != null ? 1 : 0));
                    return;
                }
                boolean useOCR_local = useOCR;

                // The boundary must not occur anywhere in the screenshot bytes or the JSON body.
                // It is built from the current millis so it differs on each call.
                String boundary = "***" + System.currentTimeMillis() + "***";

                boolean success = false;
                HashMap<String, Object> params = new HashMap<>();

                String serverURL = getServerUrl(thisSydalioManager);

                params.put("stringPositions", stringPositions);
                params.put("screenTag", screenTag);
                // OCR is requested only when translation is not skipped, and then only when active
                // or when the caller asked for it.
                params.put("useOCR", (!getSkipTranslation(thisSydalioManager) && (getActive(thisSydalioManager) || useOCR_local)));
                params.put("deviceModel", AppStore.deviceModel);
                params.put("platform", AppStore.platform);
                params.put("operatingSystem", AppStore.operatingSystem + (getSkipTranslation(thisSydalioManager) ? " - [Sydalio ID Mode]" : ""));
                params.put("bundleVersion", AppStore.bundleVersion);
                String lang = AppStore.deviceLanguageLong;

                // fall back to a language the project knows
                if (!SydalioManager.getDatabase(thisSydalioManager).hasLanguage(lang)) {
                    // A Hong Kong traditional device falls back to zh-Hant, or to the name
                    // languageMap gives it. If that is still unknown, the short device language
                    // and then the project default are tried.
                    if (AppStore.deviceLanguageLong.equals("zh-Hant-HK")) {
                        if (AppStore.languageMap.containsKey("zh-Hant"))
                            lang = AppStore.languageMap.get("zh-Hant");
                        else
                            lang = "zh-Hant";
                    }

                    if (!SydalioManager.getDatabase(thisSydalioManager).hasLanguage(lang)) {
                        lang = AppStore.deviceLanguage;
                        if (!SydalioManager.getDatabase(thisSydalioManager).hasLanguage(lang))
                            lang = SydalioManager.getDatabase(thisSydalioManager).defaultLanguage;
                    }
                }
                params.put("deviceLanguageLong", lang);
                params.put("width", screenshotData.width);
                params.put("height", screenshotData.height);

                String strUrl = serverURL + "/v3/mobile-apps/sdk/" + SydalioManager.getDatabase(thisSydalioManager).appId + "/uploadScreenshot";

                JSONObject jsonParams = new JSONObject();
                for (String key : params.keySet()) {
                    try {
                        Object value = params.get(key);
                        // Only lists are rewritten. String items go in as they are,
                        // CollectedString items become objects, and any other item type is left
                        // out of the array.
                        if (value instanceof List) {
                            JSONArray jsonArray = new JSONArray();
                            for (Object object : (List<Object>) value) {
                                JSONObject jsonObject;
                                if (object instanceof String) {
                                    jsonArray.put(object);
                                } else if (object instanceof CollectedString) {
                                    jsonObject = new JSONObject();
                                    CollectedString cltString = (CollectedString) object;
                                    // Each position carries either a non-empty key or, when there
                                    // is no key, its visible text. Never both.
                                    if (null != cltString.key) {
                                        if (!cltString.key.isEmpty()) {
                                            jsonObject.put("key", cltString.key);
                                        }
                                    }
                                    jsonObject.put("x", cltString.x);
                                    jsonObject.put("y", cltString.y);
                                    jsonObject.put("width", cltString.width);
                                    jsonObject.put("height", cltString.height);
                                    if ((null == cltString.key || cltString.key.isEmpty())) {
                                        if (!cltString.value.isEmpty()) {
                                            jsonObject.put("text", cltString.value);
                                        }
                                    }
                                    jsonArray.put(jsonObject);
                                }
                            }
                            value = jsonArray;
                        }
                        // A JSONException drops only this key. The remaining params are still
                        // serialized.
                        jsonParams.put(key, value);
                    } catch (JSONException e) {
                        Logger2.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
                    }
                }
                Logger2.debug("params as JSON : %s", jsonParams);

                // The timestamp is in seconds, not millis.
                String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
                String paramsStr = jsonParams.toString();

                Logger2.verbose("params as JSON : %s", paramsStr);

                // The timestamp wraps the body on both sides. With t=1000 the signed string is
                // "1000{...}1000", and the server has to rebuild it exactly.
                String stringToMac = timestamp + paramsStr + timestamp;

                Logger2.debug("stringToMac : %s", stringToMac);

                // The HMAC is keyed with the project secret. It travels in a header next to the
                // same timestamp.
                String hmac = AppStore.createHmac(stringToMac, SydalioManager.getDatabase(thisSydalioManager).secret);

                int responseCode;
                try {
                    URL url = new URL(strUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("timestamp", timestamp);
                    connection.setRequestProperty("hmac", hmac);

                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream outputStream = connection.getOutputStream();

                    String fileParamName = "file";
                    String filename = "screenshot.png";
                    String fileType = "image/png";

                    // A CRLF before the first delimiter is a multipart preamble and is ignored by
                    // parsers.
                    outputStream.write("\r\n".getBytes());
                    outputStream.write(("--" + boundary + "\r\n").getBytes());
                    outputStream.write(("Content-Disposition: form-data; name=\"" + fileParamName + "\";filename=\"" + filename + "\"" + "\r\n").getBytes());
                    outputStream.write(("Content-Type: " + fileType + "\r\n").getBytes());
                    outputStream.write(("Content-Length: " + screenshotData.bytes.length + "\r\n").getBytes());
                    outputStream.write("\r\n".getBytes());
                    outputStream.write(screenshotData.bytes);
                    outputStream.write("\r\n".getBytes());

                    String paramName = "stringBody";
                    outputStream.write(("--" + boundary + "\r\n").getBytes());
                    outputStream.write(("Content-Disposition: form-data; name=\"" + paramName + "\"" + "\r\n").getBytes());
                    outputStream.write("\r\n".getBytes());
                    // These bytes must match the signed paramsStr. getBytes uses the default
                    // charset, which is UTF-8 on Android.
                    outputStream.write((paramsStr).getBytes());
                    outputStream.write("\r\n".getBytes());
                    // The trailing "--" marks the closing delimiter. No part may follow it.
                    outputStream.write(("--" + boundary + "--\r\n").getBytes());

                    outputStream.flush();

                    responseCode = connection.getResponseCode();
                    Logger2.debug("response code %s", responseCode);

                    // Only 200 counts as success. Any other status, including other 2xx codes,
                    // reports false.
                    if (responseCode != 200) {
                        StringBuilder sb = new StringBuilder();
                        // error responses carry their body on the error stream
                        InputStream errorStream = connection.getErrorStream();
                        // Falls back to the input stream when the connection returns no error
                        // stream.
                        BufferedReader br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : connection.getInputStream()));
                        String output;
                        while ((output = br.readLine()) != null) {
                            sb.append(output);
                        }
                        String response = sb.toString();
                        connection.disconnect();

                        JSONObject createdObj = null;
                        try {
                            createdObj = new JSONObject(response);
                        } catch (Exception je) {
                            Logger2.error("Error 166 - Exception while parsing response. (%s)", je.getLocalizedMessage(), je);
                        }
                        if (null == createdObj) {
                            Logger2.error("Error 167 - Failed to parse json response. (%s)", response);
                        } else {
                            String errorMessage = null;
                            try {
                                errorMessage = createdObj.getString("message");
                            } catch (JSONException jo) {
                                Logger2.debug("Error doesn't contain a message. (%s)", response);
                            }
                            Logger2.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", (errorMessage == null) ? "No message found" : errorMessage, responseCode);
                        }
                    } else {
                        success = true;
                    }
                    connection.disconnect();

                } catch (MalformedURLException e) {
                    Logger2.error("Error 169 - MalformedURLException %s", e, e);
                } catch (IOException e) {
                    Logger2.error("Error 170 - IOException %s", e, e);
                } catch (Exception e) {
                    Logger2.error("Error 171 - Exception %s", e, e);
                } finally {
                    if (resultCallback != null) {
                        resultCallback.onResult(success);
                    }
                }
            }

        });
    }

    /**
     * Lazy singleton. Synchronization keeps concurrent first calls from creating two instances.
     */
    public static synchronized SydalioManager getInstance() {
        if (null == instance) {
            instance = new SydalioManager();
        }
        return instance;
    }

    public static void accessSaveLastMauTime(SydalioManager manager) {
        manager.saveLastMauTime();
    }

    private int getWindowType() {
        return 2002;
    }

    private void captureScreenshot(final List<View> views, final String screenTag, final List<String> screenLabels, final boolean hasOffsetCorrectionSet, final String stringPositions, ResultCallback<Boolean> resultCallback) {
        Logger2.debug("captureScreenshotOfView called with parameters screenTag: %s", screenTag);
        ResultCallback<Boolean> callback = resultCallback;
        // Without a tag nothing is uploaded, and the callback is not invoked.
        if (screenTag == null || screenTag.isEmpty()) {
            Logger2.error("No Label supplied! Supply a screen label to upload a screenshot.");
            return;
        }
        try {
            List<CollectedString> textPositions = new ArrayList<>();

            // collect string positions from all views
            for (View view : views) {
                textPositions.addAll(collectStringsInView(view));
            }

            Logger2.debug("number of stringPositions found %s", textPositions.size());

            if (null != screenLabels) {
                for (String key : screenLabels) {
                    if (null != key) {
                        // Labels are sent only for base-language keys, with their current
                        // translation and no position.
                        if (!key.isEmpty() && isBaseLanguageKey(key)) {
                            textPositions.add(new CollectedString(key, getTranslation(key, null)));
                        }
                    }
                }
            }

            if (null != stringPositions) {
                try {
                    // Expects {"ALStringPositions":[{key, value, x, y, width, height}, ...]}. A
                    // missing or non-base key becomes null. A missing value or coordinate ends the
                    // loop, and entries already added are kept.
                    JSONObject dataObj = new JSONObject((String) stringPositions);
                    JSONArray json = dataObj.getJSONArray("ALStringPositions");

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        String key = null;
                        try {
                            key = jsonObject.getString("key");
                            key = (key.isEmpty() || !isBaseLanguageKey(key)) ? null : key;
                        } catch (JSONException e) {
                            key = null;
                        }
                        String value = jsonObject.getString("value");
                        int x = jsonObject.getInt("x");
                        int y = jsonObject.getInt("y");
                        int width = jsonObject.getInt("width");
                        int height = jsonObject.getInt("height");

                        // In draft mode only entries with a base-language key are kept. Outside
                        // draft mode every entry is kept, keyed or not.
                        boolean baseKeyFoundWithinDraftMode = draftMode2 && key != null && isBaseLanguageKey(key);

                        if (!draftMode2 || baseKeyFoundWithinDraftMode) {
                            textPositions.add(new CollectedString(key, value, x, y, width, height));
                        }
                    }
                } catch (JSONException e) {
                    Logger2.error("Error Parsing string positions: %s - Error: %s", stringPositions, e.toString());
                }
            }

            // hasOffsetCorrectionSet is passed through as uploadScreen's useOCR argument.
            uploadScreen(screenTag, textPositions, AppStore.takeScreenshot(views), hasOffsetCorrectionSet, callback);
        } catch (Exception ex) {
            // Failures here are logged only at debug level, and the callback is not invoked.
            Logger2.debug("Exception while capturing screenshot : %s", ex);
        }
    }

    public static boolean accessIsEnabled(SydalioManager manager) {
        return manager.isEnabled();
    }

    public static void accessUpdate(SydalioManager manager) {
        manager.update();
    }
}
