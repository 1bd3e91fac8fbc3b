package appstate;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Content cached while the app runs, written to a private preference file when the app goes to
 * the background and read back when it returns.
 */
public class StateCache {

    private static final String FILE_NAME = "state_cache";
    private static final String CONTENT_KEY = "cached_content";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    /**
     * Null until loadState has run; set to null to drop what is cached.
     */
    public Map<String, String> cachedContent;

    public StateCache(Context context) {
        this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void loadState() {
        String json = preferences.getString(CONTENT_KEY, null);
        cachedContent = json == null ? new HashMap<>()
                : gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
    }

    public void saveState() {
        if (cachedContent == null) {
            preferences.edit().remove(CONTENT_KEY).apply();
        } else {
            preferences.edit().putString(CONTENT_KEY, gson.toJson(cachedContent)).apply();
        }
    }

    /**
     * Drops the cached content in memory and on disk.
     */
    public void clear() {
        cachedContent = null;
        preferences.edit().remove(CONTENT_KEY).apply();
    }

    /**
     * Drops the content cached under the key (an appointment id for the visit screens).
     */
    public void clear(String key) {
        if (cachedContent != null) {
            cachedContent.remove(key);
        }
    }
}
