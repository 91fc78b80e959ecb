/*
 * Maps keys to values in insertion order; only this package can put, and putting a key again
 * replaces its value in its old position.
 */
package config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Resolved configuration: key-value pairs, in the order they were added. ConverterImpl fills it;
 * callers read it. A new Config is empty.
 */
public class Config {
    private final Map<String, Object> values = new LinkedHashMap<>();

    void put(String key, Object value) {
        values.put(key, value);
    }

    /** The value under key, or null when there is none. */
    public Object get(String key) {
        return values.get(key);
    }
}
