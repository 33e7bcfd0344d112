/*
 * Lists the country locales that take part in a promotion and exposes each locale's country code,
 * so US gives "US" and AUSTRIA gives "AT".
 */
package com.garnelix.logiux.newjackcity.model;

import java.util.Locale;

public enum DeezerPromoLocation {
    FRANCE(Locale.FRANCE),
    US(Locale.US),
    CANADA(Locale.CANADA),
    UK(Locale.UK),
    GERMANY(Locale.GERMANY),
    AUSTRIA(new Locale("de", "AT")),
    AUSTRALIA(new Locale("en", "AU")),
    NEW_ZEALAND(new Locale("en", "NZ"));

    private final Locale locale;

    DeezerPromoLocation(Locale locale) {
        this.locale = locale;
    }

    public String getCountry() {
        return locale.getCountry();
    }

    public static boolean isSupported(String countryCode) {
        return false;
    }
}
