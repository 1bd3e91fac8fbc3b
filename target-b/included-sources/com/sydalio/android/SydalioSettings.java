package com.sydalio.android;

import android.content.Context;

import internal.JsonResponseReader;
import internal.Logger2;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import sdk.settings.file.SettingsFileState;

/**
 * The Sydalio database: the project settings from the app's asset "sydalio_settings.json" and
 * the translations it and the service's update responses hold, kept in memory.
 *
 * Settings file: {"appId", "secret", "draftPin" (4 characters or more), "baseLanguage",
 * "languages": [...], "draftAccess", "collectMissing", "lastVersion", "data"}. "data", also read
 * from update responses, maps language to group to {"datetime": n, "entries": {key: text},
 * "drafts": {key: draft text}}.
 */
public class SydalioSettings {

    public static final String SETTINGS_ASSET = "sydalio_settings.json";

    public boolean loaded = false;
    public boolean ready = false;
    public boolean enabled = false;
    public boolean collect = true;
    public boolean draftAccess = false;

    public String appId = "";
    public String secret = "";
    public String pinSource = "";
    public String baseLanguage = "en";
    public String language = "en";
    public int lastVersion = 0;

    private final Set<String> languages = new LinkedHashSet<>();
    private final Map<String, Map<String, String>> translations = new HashMap<>();
    private final Map<String, Map<String, String>> drafts = new HashMap<>();
    private final Map<String, Map<String, Integer>> datetimes = new HashMap<>();

    /**
     * The translation of a key with its draft, and the base language's values as fallbacks.
     */
    public static class CachedTranslation {
        public String translatedValue;
        public String draftValue;
        public String fallbackValue;
        public String draftFallbackValue;
    }

    /**
     * A null context gives an empty, unloaded database; a missing or unreadable settings asset
     * does too, and marks the settings file as missing.
     */
    public SydalioSettings(Context context) {
        if (context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            JSONObject settings = new JSONObject(new JsonResponseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readAll());
            appId = settings.optString("appId", "");
            secret = settings.optString("secret", "");
            pinSource = settings.optString("draftPin", "");
            baseLanguage = settings.optString("baseLanguage", "en");
            language = baseLanguage;
            draftAccess = settings.optBoolean("draftAccess", false);
            collect = settings.optBoolean("collectMissing", true);
            languages.add(baseLanguage);
            JSONArray list = settings.optJSONArray("languages");
            for (int i = 0; list != null && i < list.length(); i++) {
                languages.add(list.getString(i));
            }
            readData(settings);
            loaded = true;
            ready = true;
            enabled = true;
            SettingsFileState.status = SettingsFileState.Status.OK;
        } catch (Exception e) {
            Logger2.error("Could not read the Sydalio settings asset %s: %s", SETTINGS_ASSET, e.toString());
            SettingsFileState.status = SettingsFileState.Status.MISSING;
        }
    }

    public synchronized boolean hasLanguage(String language) {
        return language != null && languages.contains(language);
    }

    public synchronized String lookupTranslation(String key, String language) {
        Map<String, String> entries = translations.get(language);
        return entries != null ? entries.get(key) : null;
    }

    /** Null when neither a translation nor a draft of the key exists in the language. */
    public synchronized CachedTranslation getCachedTranslation(String key, String language) {
        String translated = lookupTranslation(key, language);
        Map<String, String> draftEntries = drafts.get(language);
        String draft = draftEntries != null ? draftEntries.get(key) : null;
        if (translated == null && draft == null) {
            return null;
        }
        CachedTranslation cached = new CachedTranslation();
        cached.translatedValue = translated;
        cached.draftValue = draft;
        cached.fallbackValue = lookupTranslation(key, baseLanguage);
        Map<String, String> baseDrafts = drafts.get(baseLanguage);
        cached.draftFallbackValue = baseDrafts != null ? baseDrafts.get(key) : null;
        return cached;
    }

    public synchronized String findKeyForValue(String value, String language) {
        Map<String, String> entries = translations.get(language);
        if (entries != null && value != null) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                if (value.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /** The datetime of the group's last update in the language, 0 when never updated. */
    public synchronized Integer lookupGroupDatetime(String group, String language) {
        Map<String, Integer> groups = datetimes.get(language);
        Integer datetime = groups != null ? groups.get(group) : null;
        return datetime != null ? datetime : 0;
    }

    /** Merges an update response into the database; false when it cannot be read. */
    public synchronized boolean readResponse(JsonResponseReader reader) {
        try {
            JSONObject response = new JSONObject(reader.readAll());
            lastVersion = response.optInt("lastVersion", lastVersion);
            draftAccess = response.optBoolean("draftAccess", draftAccess);
            readData(response);
            return true;
        } catch (Exception e) {
            Logger2.error("Exception while reading the update response. (%s)", e.toString());
            return false;
        }
    }

    public synchronized void clearDraftCache() {
        drafts.clear();
    }

    public synchronized void logState() {
        Logger2.log("Database loaded: %s, enabled: %s, base language: %s, languages: %s, last version: %d",
                loaded, enabled, baseLanguage, languages, lastVersion);
    }

    private void readData(JSONObject holder) throws Exception {
        JSONObject data = holder.optJSONObject("data");
        if (data == null) {
            return;
        }
        Iterator<String> languageKeys = data.keys();
        while (languageKeys.hasNext()) {
            String languageKey = languageKeys.next();
            languages.add(languageKey);
            JSONObject groups = data.getJSONObject(languageKey);
            Iterator<String> groupKeys = groups.keys();
            while (groupKeys.hasNext()) {
                String group = groupKeys.next();
                JSONObject groupData = groups.getJSONObject(group);
                put(datetimes, languageKey).put(group, groupData.optInt("datetime", 0));
                copy(groupData.optJSONObject("entries"), put(translations, languageKey));
                copy(groupData.optJSONObject("drafts"), put(drafts, languageKey));
            }
        }
    }

    private static <V> Map<String, V> put(Map<String, Map<String, V>> maps, String language) {
        Map<String, V> map = maps.get(language);
        if (map == null) {
            map = new HashMap<>();
            maps.put(language, map);
        }
        return map;
    }

    private static void copy(JSONObject entries, Map<String, String> target) throws Exception {
        if (entries == null) {
            return;
        }
        Iterator<String> keys = entries.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, entries.getString(key));
        }
    }
}
