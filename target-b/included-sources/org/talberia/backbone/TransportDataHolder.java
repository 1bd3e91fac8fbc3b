package org.talberia.backbone;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large for an Intent from one screen to the next, under a key; the receiver
 * takes them out once.
 */
public enum TransportDataHolder
{
    INSTANCE;

    private final Map<String, Object> data = new HashMap<>();

    public synchronized void add(String key, Object value)
    {
        data.put(key, value);
    }

    /**
     * Returns the object stored under the key and removes it, or null when there is none.
     */
    public synchronized Object take(String key)
    {
        return data.remove(key);
    }
}
