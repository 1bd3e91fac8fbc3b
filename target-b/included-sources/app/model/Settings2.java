package app.model;

import java.util.Hashtable;

public class Settings2 {
    public int maxCount, timeoutMs, flags;
    public double threshold;
    /**
     * Hashtable synchronizes each call and rejects null keys and values.
     */
    public Hashtable<String, String> values = new Hashtable<String, String>();
}
