/*
 * A process-wide map shared by all callers. ConcurrentHashMap throws on null keys or values, and
 * getting an absent key returns null.
 */
package com.solmelio.gansu.dao.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigCache {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void clear() {
        CACHE.clear();
    }
}
