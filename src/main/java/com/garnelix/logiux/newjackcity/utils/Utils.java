package com.garnelix.logiux.newjackcity.utils;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Floats closer than this are taken as equal.
     */
    private static final float FLOAT_EPSILON = 0.001f;

    private Utils() {
    }

    public static boolean equalsFloat(float a, float b) {
        return Math.abs(a - b) < FLOAT_EPSILON;
    }

    /**
     * A map from alternating keys and values: buildMap(key1, value1, key2, value2, ...). Keys are
     * turned into strings; a trailing key without a value is dropped.
     */
    public static Map<String, Object> buildMap(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
