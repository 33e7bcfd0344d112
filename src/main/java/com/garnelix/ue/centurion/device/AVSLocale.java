/*
 * Maps app locales to numeric voice-service language IDs, with a minimum device version required
 * for each. Lookups fall back to LOCALE_USA whenever a locale is absent or the given version is
 * too low.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;

import com.garnelix.ue.centurion.utils.NJCLocale;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class AVSLocale {


    public static final int LOCALE_USA = 0;
    public static final int LOCALE_CANADA = 1;
    public static final int LOCALE_UK = 2;
    public static final int LOCALE_INDIA = 3;
    public static final int LOCALE_GERMANY = 4;
    public static final int LOCALE_JAPAN = 5;
    public static final int LOCALE_AUSNZ = 6;
    public static final int LOCALE_FR = 7;

    @IntDef({
            LOCALE_USA,
            LOCALE_CANADA,
            LOCALE_UK,
            LOCALE_INDIA,
            LOCALE_GERMANY,
            LOCALE_JAPAN,
            LOCALE_AUSNZ,
            LOCALE_FR
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {}

    public static class LocaleInfo {
        public final int languageId;
        /**
         * A locale is usable only when the caller's version is at least this value.
         */
        public final int minSupportedVersion;

        public LocaleInfo(int languageId, int minSupportedVersion) {
            this.languageId = languageId;
            this.minSupportedVersion = minSupportedVersion;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so getSupportedLocales returns entries in the order
     * they are put below. Only six locales are listed, so CANADA, INDIA and JAPAN are never
     * returned as allowed.
     */
    public static final LinkedHashMap<NJCLocale, LocaleInfo> sAllowedLanguageMap = new LinkedHashMap<>();

    static {
        sAllowedLanguageMap.put(NJCLocale.US, new LocaleInfo(LOCALE_USA, 2));
        sAllowedLanguageMap.put(NJCLocale.UK, new LocaleInfo(LOCALE_UK, 2));
        sAllowedLanguageMap.put(NJCLocale.GERMAN, new LocaleInfo(LOCALE_GERMANY,2));
        sAllowedLanguageMap.put(NJCLocale.AUS, new LocaleInfo(LOCALE_AUSNZ, 2));
        // AUS and NZ share LOCALE_AUSNZ, so the supported list can hold that ID twice.
        sAllowedLanguageMap.put(NJCLocale.NZ, new LocaleInfo(LOCALE_AUSNZ, 2));
        sAllowedLanguageMap.put(NJCLocale.FR, new LocaleInfo(LOCALE_FR, 3));
    }

    public static int getLocaleID(NJCLocale locale, int version) {
        if(sAllowedLanguageMap.containsKey(locale)) {
          LocaleInfo info = sAllowedLanguageMap.get(locale);
          // Example: FR with version 2 fails because its minimum is 3 and returns LOCALE_USA (0);
          // with version 3 it returns LOCALE_FR (7).
          if(info.minSupportedVersion <= version) {
              return info.languageId;
          }
        }
        return LOCALE_USA;
    }

      public static NJCLocale getNJCLocaleFromAVSLocaleId(Integer locale) {
        // The Integer is unboxed here, so null throws NullPointerException. LOCALE_CANADA has no
        // case and falls to the default.
        switch (locale) {
            case LOCALE_USA:
                return NJCLocale.US;
            case LOCALE_UK:
                return NJCLocale.UK;
            case LOCALE_INDIA:
                // no match to India locale, default US
                return NJCLocale.US;
            case LOCALE_GERMANY:
                return NJCLocale.GERMAN;
            case LOCALE_JAPAN:
                // no match to Japan locale, default US
                return NJCLocale.US;
            case LOCALE_AUSNZ:
                // NZ matches with AUS locale
                return NJCLocale.AUS; // NZ
            case LOCALE_FR:
                return NJCLocale.FR;
            default:
                // default only match to US
                return NJCLocale.US;
        }
    }

    public static ArrayList<LocaleInfo> getSupportedLocales(final int version) {
        Collection<LocaleInfo> languages = sAllowedLanguageMap.values();
        ArrayList<LocaleInfo> filteredLanguages = new ArrayList<LocaleInfo>();
        for(LocaleInfo info : languages) {
            // Version 1 gives an empty list. Version 2 gives five entries (every locale except
            // FR), and version 3 or higher gives all six.
            if(info.minSupportedVersion <= version) {
                filteredLanguages.add(info);
            }
        }
        return filteredLanguages;
    }

}
