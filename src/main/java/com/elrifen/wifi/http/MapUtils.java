package com.elrifen.wifi.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST, in the order they are put.
 */
public class MapUtils {
    public final Map<String, String> params = new LinkedHashMap<>();

    public static MapUtils getNewInstance() {
        return new MapUtils();
    }

    public MapUtils put(String key, String value) {
        params.put(key, value);
        return this;
    }
}
