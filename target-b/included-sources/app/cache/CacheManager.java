package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide in-memory cache of loaded content; cleared on logout, reset and schedule refresh.
 */
public class CacheManager {

    private static final Map<String, Object> entries = new ConcurrentHashMap<>();

    public static void clear() {
        entries.clear();
    }
}
