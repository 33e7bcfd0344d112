/*
 * Maps a locale's country code to a numeric region ID, with 0 for any country not in the table.
 */
package com.garnelix.ue.centurion.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegionUtils {
    private static Map<String, Integer> mLocaleMap;

    static {
        mLocaleMap = new HashMap<>();
        mLocaleMap.put("US", 1);
    }

    public static int getRegionID(Locale locale) {
        // The country is upper-cased first, so "us" finds 1; "FR" finds nothing and yields 0.
        Integer countryID = mLocaleMap.get(locale.getCountry().toUpperCase());
        return countryID != null ? countryID : 0;
    }
}
