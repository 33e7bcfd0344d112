/*
 * Converts between WiFi region names and the numeric region ids of two platform types, and picks a
 * region from a country code and a region code. Each HashBiMap holds the same five names against
 * one platform's ids, and inverse() turns an id back into its name. getWifiRegionNameFromID reads
 * the Manhattan map only for type 5. getWifiRegionIDFromLocation reads it for every type other
 * than 6.
 */
package com.garnelix.ue.centurion.device;

import com.google.common.collect.HashBiMap;

import java.util.Locale;

public class WiFiRegion {
    public static final String REGION_USA_CANADA = "US/CANADA";
    public static final String REGION_WORLD_SAFE = "ROW";
    public static final String REGION_SINGAPORE_CHINA_UAE = "SINGAPORE/CHINA/UAE";
    public static final String REGION_EUROPE_INDIA_BRAZIL_MEXICO = "EU/IN/BR/MX";
    public static final String REGION_JAPAN = "JAPAN";

    public static class Brooklyn {

        public static final int REGION_ID_USA_CANADA = 19682133;
        public static final int REGION_ID_WORLD_SAFE = 19682392;
        public static final int REGION_ID_SINGAPORE_CHINA_UAE = 19679059;
        public static final int REGION_ID_EUROPE_INDIA_BRAZIL_MEXICO = 19682369;
        public static final int REGION_ID_JAPAN = 19681354;
    }

    public static class Manhattan {
        public static final int REGION_ID_USA_CANADA = 19747669;
        public static final int REGION_ID_WORLD_SAFE = 19747928;
        public static final int REGION_ID_SINGAPORE_CHINA_UAE = 19744595;
        public static final int REGION_ID_EUROPE_INDIA_BRAZIL_MEXICO = 19747905;
        public static final int REGION_ID_JAPAN = 19746890;
    }

    /**
     * A HashBiMap needs unique values as well as unique keys; putting an id already bound to
     * another name throws IllegalArgumentException, so the five ids must differ.
     */
    private static HashBiMap<String, Integer> BROOKLYN_MAP;

    static {
        BROOKLYN_MAP = HashBiMap.create(5);
        BROOKLYN_MAP.put(REGION_USA_CANADA, Brooklyn.REGION_ID_USA_CANADA);
        BROOKLYN_MAP.put(REGION_WORLD_SAFE, Brooklyn.REGION_ID_WORLD_SAFE);
        BROOKLYN_MAP.put(REGION_SINGAPORE_CHINA_UAE, Brooklyn.REGION_ID_SINGAPORE_CHINA_UAE);
        BROOKLYN_MAP.put(REGION_EUROPE_INDIA_BRAZIL_MEXICO,
                         Brooklyn.REGION_ID_EUROPE_INDIA_BRAZIL_MEXICO);
        BROOKLYN_MAP.put(REGION_JAPAN, Brooklyn.REGION_ID_JAPAN);
    }

    private static HashBiMap<String, Integer> MANHATTAN_MAP;

    static {
        MANHATTAN_MAP = HashBiMap.create(5);
        MANHATTAN_MAP.put(REGION_USA_CANADA, Manhattan.REGION_ID_USA_CANADA);
        MANHATTAN_MAP.put(REGION_WORLD_SAFE, Manhattan.REGION_ID_WORLD_SAFE);
        MANHATTAN_MAP.put(REGION_SINGAPORE_CHINA_UAE, Manhattan.REGION_ID_SINGAPORE_CHINA_UAE);
        MANHATTAN_MAP.put(REGION_EUROPE_INDIA_BRAZIL_MEXICO,
                          Manhattan.REGION_ID_EUROPE_INDIA_BRAZIL_MEXICO);
        MANHATTAN_MAP.put(REGION_JAPAN, Manhattan.REGION_ID_JAPAN);
    }

    /**
     * For type 6 or 5, an id not in that map gives null from inverse().get. Any other platform
     * type returns REGION_WORLD_SAFE whatever the id. Example: (19682133, 6) gives "US/CANADA".
     */
    public static String getWifiRegionNameFromID(int regionId, int platformType) {

        // platform type 6 uses the Brooklyn ids, 5 the Manhattan ids
        if (platformType == 6) {
            return BROOKLYN_MAP.inverse().get(regionId);
        } else if (platformType == 5) {
            return MANHATTAN_MAP.inverse().get(regionId);
        }
        return REGION_WORLD_SAFE;
    }

    /**
     * The geo lookup returns one of the five names present in both maps. Example: ("jp", "", 5)
     * becomes "JAPAN" and then 19746890.
     */
    public static int getWifiRegionIDFromLocation(String country, String region, int platformType) {
        String regionName = getWifiRegionNameFromGeoLocation(country, region);
        if (platformType == 6) {
            return BROOKLYN_MAP.get(regionName);
        } else {
            return MANHATTAN_MAP.get(regionName);
        }

    }

    private static String getWifiRegionNameFromGeoLocation(String country, String region) {
        // The region check runs before the country switch, so any country with region "EU" maps to
        // EU/IN/BR/MX. For example, ("US", "EU") gives EU/IN/BR/MX, not US/CANADA. Both arguments
        // must be non-null, since methods are called on them.
        if (region.equalsIgnoreCase("EU")) {
            return REGION_EUROPE_INDIA_BRAZIL_MEXICO;
        }

        // Upper-casing with Locale.ROOT keeps the result independent of the default locale; under
        // a Turkish locale, "in" would otherwise not become "IN".
        switch (country.toUpperCase(Locale.ROOT)) {
            case "US":
            case "CA":
                return REGION_USA_CANADA;

            case "IN":
            case "BR":
            case "MX":
                return REGION_EUROPE_INDIA_BRAZIL_MEXICO;

            case "SG":
            case "AE":
            case "CN":
                return REGION_SINGAPORE_CHINA_UAE;

            case "JP":
                return REGION_JAPAN;

            // Any country not listed, e.g. "GB", falls to ROW.
            default:
                return REGION_WORLD_SAFE;
        }
    }

}
