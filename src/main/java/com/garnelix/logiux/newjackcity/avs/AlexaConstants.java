/*
 * Holds constants: the runtime permissions to request, the request code for that permission
 * request, and the country codes eligible for the promo. The static initializer fills the country
 * set once, when the class loads.
 */
package com.garnelix.logiux.newjackcity.avs;

import android.Manifest;

import java.util.HashSet;
import java.util.Locale;

public final class AlexaConstants {
    public static final String[] ALEXA_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    public static final HashSet<String> ALEXA_PROMO_COUNTRIES = new HashSet<>();

    private AlexaConstants() { }

    public static final int REQUEST_CODE_ALEXA_PERMISSION = 237;

    static {
        // Locale.getCountry gives two-letter ISO codes (US, DE, GB), so lookups must use that
        // form, e.g. someLocale.getCountry().
        ALEXA_PROMO_COUNTRIES.add(Locale.US.getCountry());
        ALEXA_PROMO_COUNTRIES.add(Locale.GERMANY.getCountry());
        ALEXA_PROMO_COUNTRIES.add(Locale.UK.getCountry());
    }
}
