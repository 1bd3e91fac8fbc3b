package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.thread.TURBO.MainApp;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import applogger.AppLogger;
import applogger.LogTags;

/**
 * Values live in memory first and, for persisted keys, also as Gson JSON in SharedPreferences.
 */
public final class PreferenceCache {
  private static final Map<CacheKey, Object> values = new ConcurrentHashMap<>();
  private static final Map<CacheKey, Object> providers = new ConcurrentHashMap<>();

  /**
   * The concurrent map rejects null, so put(key, null) throws. Use remove to clear a key.
   */
  public static <T> void put(CacheKey<T> key, T value) {
    values.put(key, value);
    if (key.isPersisted()) {
      if (key.hasProvider()) {
        key.getProvider().update(value);
      } else {
        String valueToStore = new Gson().toJson(value);
        getPreferences(key.isAppConfig()).edit().putString(key.getName(), valueToStore).apply();
      }
    }
  }

  /**
   * Lookup order is memory, then provider, then stored JSON. A value read from disk is not cached
   * back, so each miss parses it again.
   */
  public static <T> T get(CacheKey<T> key) {
    T value = (T) values.get(key);
    if (value == null) {
      CacheProvider<T> provider = (CacheProvider<T>) providers.get(key);
      if (provider == null) {
        provider = key.getProvider();
      }
      if (provider != null) {
        value = provider.get();
      }
      if (value == null && key.isPersisted()) {
        String storedValue = getPreferences(key.isAppConfig()).getString(key.getName(), null);
        try {
          // A missing entry gives null. Unparsable JSON is printed and also gives null.
          value = new Gson().fromJson(storedValue, key.getType());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    if ((value == null) && (key.getType() == Boolean.class)) {
      return (T) Boolean.FALSE;
    }
    return value;
  }

  public static <T> T getOrDefault(CacheKey<T> key, T defaultValue) {
    return isSet(key) ? get(key) : defaultValue;
  }

  public static SharedPreferences getPreferences(boolean isAppConfig) {
    // appContext is not persisted, so this get never calls back into getPreferences.
    Context context = PreferenceCache.get(PrefKeys.appContext);
    if (context == null) {
      context = MainApp.appContext;
    }
    try {
      if (isAppConfig) {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
      } else {
        return context.getSharedPreferences("appscope_persist", Context.MODE_PRIVATE);
      }
    } catch (Exception e) {
      AppLogger.error(LogTags.STORAGE, "Exception occur while returning shared preference: "
          + e.getMessage());
      return context.getSharedPreferences("appscope_persist", Context.MODE_PRIVATE);
    }
  }

  /**
   * The context with its resources in the language chosen in the app (languageCulture), e.g. for
   * text read before the activity has applied it.
   */
  public static Context localizedContext(Context context) {
    String culture = getPreferences(true).getString("languageCulture", "en");
    android.content.res.Configuration configuration =
        new android.content.res.Configuration(context.getResources().getConfiguration());
    configuration.setLocale(new java.util.Locale(culture));
    return context.createConfigurationContext(configuration);
  }

  public static <T> boolean isSet(CacheKey<T> key) {
    // Any key with a provider counts as set, even when the provider returns null.
    boolean isSet = values.containsKey(key) || providers.containsKey(key) || key.hasProvider();
    if (!isSet && key.isPersisted()) {
      isSet = getPreferences(key.isAppConfig()).contains(key.getName());
    }
    return isSet;
  }

  public static <T> void remove(CacheKey<T> key) {
    values.remove(key);
    providers.remove(key);
    if (key.isPersisted()) {
      getPreferences(key.isAppConfig()).edit().remove(key.getName()).apply();
    }
  }

  /**
   * Drops in-memory values except app-config keys, empties appscope_persist, leaves app_config
   * intact and pushes null to every provider.
   */
  public static synchronized void clearAll() {
    for (Iterator<Map.Entry<CacheKey, Object>> i = values.entrySet().iterator(); i.hasNext();) {
      CacheKey key = i.next().getKey();
      if (!key.isAppConfig()) {
        try {
          i.remove();
        } catch (Exception e) {
        }
      }
      if (key.hasProvider()) {
        key.getProvider().update(null);
      }

    }
    getPreferences(false).edit().clear().apply();
    for (Object provider : providers.values()) {
      ((CacheProvider) provider).update(null);
    }
  }
}
