package app.study2;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds values in memory only, and put replaces an earlier value for the same key.
 */
public class SettingsStore {

    private Map<String, String> settings = new HashMap<>();
    public void put(String key, String value){
        settings.put(key, value);
    }
}
