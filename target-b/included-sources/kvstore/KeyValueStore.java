package kvstore;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small persisted key-value store for flags and counters that live outside PreferenceCache.
 * Values keep their type (Boolean, Integer, Long, Float, String) in a SharedPreferences file.
 */
public class KeyValueStore {
    private static KeyValueStore instance;
    private final Context context;
    private SharedPreferences preferences;

    private KeyValueStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KeyValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    public void init() {
        preferences = context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    public static Object get(String key) {
        return instance.preferences.getAll().get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getOrDefault(String key, T defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : (T) value;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = instance.preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static long getLong(String key, long defaultValue) {
        return instance.preferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        instance.preferences.edit().putLong(key, value).apply();
    }

    public static void clear() {
        instance.preferences.edit().clear().apply();
    }

}
