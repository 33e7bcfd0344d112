/*
 * Decides which earcon language id to send for an app locale, given a device version number.
 * sAllowedLanguageMap pairs six locales with a language id and the minimum version supporting it;
 * a minimum of VERSION_UNKNOWN marks a locale that getSupportedLocales never lists.
 * getSupportedLocales and getLanguage both read that map, and getNJCLocaleFromEarconLocaleId maps
 * an id back to a locale.
 */
package com.garnelix.ue.centurion.device;

import android.support.annotation.IntDef;

import com.garnelix.ue.centurion.utils.NJCLocale;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public class EarconLanguage {

    private static final int VERSION_UNKNOWN = 0x00;
    /**
     * A LinkedHashMap keeps insertion order, so getSupportedLocales returns entries in the order
     * the static block adds them.
     */
    public static final LinkedHashMap<NJCLocale, LocaleInfo> sAllowedLanguageMap = new LinkedHashMap<>();

    public static final int ENGLISH_US        = 0x00;
    public static final int FRENCH            = 0x01;
    public static final int SPANISH           = 0x02;
    public static final int GERMAN            = 0x03;
    public static final int MANDARIN          = 0x04;
    public static final int RUSSIAN           = 0x05;
    public static final int ITALIAN           = 0x06;
    public static final int JAPANESE          = 0x07;
    public static final int DUTCH             = 0x08;
    public static final int ENGLISH_UK        = 0x09;

    static {

        sAllowedLanguageMap.put(NJCLocale.US,           new LocaleInfo(ENGLISH_US,       VERSION_UNKNOWN + 1));
        sAllowedLanguageMap.put(NJCLocale.UK,           new LocaleInfo(ENGLISH_UK,       VERSION_UNKNOWN + 1));
        sAllowedLanguageMap.put(NJCLocale.AUS,          new LocaleInfo(ENGLISH_UK,       VERSION_UNKNOWN + 0));
        sAllowedLanguageMap.put(NJCLocale.NZ,           new LocaleInfo(ENGLISH_UK,       VERSION_UNKNOWN + 0));
        sAllowedLanguageMap.put(NJCLocale.GERMAN,       new LocaleInfo(GERMAN,           VERSION_UNKNOWN + 1));
        sAllowedLanguageMap.put(NJCLocale.FR,           new LocaleInfo(FRENCH,           VERSION_UNKNOWN + 1));

    }

    public static ArrayList<LocaleInfo> getSupportedLocales(int caribeVersion) {
        Collection<LocaleInfo> localeInfoCollection = sAllowedLanguageMap.values();
        ArrayList<LocaleInfo> localeInfoArrayList = new ArrayList<>();

        for(LocaleInfo localeInfo : localeInfoCollection) {
            // With version 1 this keeps US, UK, GERMAN and FR; AUS and NZ have minimum 0 and are
            // always skipped, and version 0 gives an empty list.
            if(localeInfo.minSupportedVersion <= caribeVersion && localeInfo.minSupportedVersion != VERSION_UNKNOWN) {
                localeInfoArrayList.add(localeInfo);
            }
        }
        return localeInfoArrayList;
    }

    public static int getLanguage(NJCLocale njcLocale, int caribeVersion) {

        LocaleInfo localeInfo = sAllowedLanguageMap.get(njcLocale);
        // Unlike getSupportedLocales, a minimum of 0 passes here, so AUS at any non-negative
        // version returns ENGLISH_UK.
        if(localeInfo != null && localeInfo.minSupportedVersion <= caribeVersion ) {
            return localeInfo.languageId;
        }
        // Unmapped locales, and mapped ones whose minimum exceeds the version, fall back here: FR
        // at version 0 gives ENGLISH_US.
        return ENGLISH_US;
    }

    public static NJCLocale getNJCLocaleFromEarconLocaleId(Integer language) {
        // Only three ids map back; FRENCH and every other id yield US, and a null argument throws
        // on unboxing.
        switch (language) {
            case ENGLISH_US:
                return NJCLocale.US;
            case ENGLISH_UK:
                return NJCLocale.UK ;
            case GERMAN:
                return NJCLocale.GERMAN ;
            default:
                return NJCLocale.US;
        }
    }

    @IntDef({ENGLISH_US, FRENCH, SPANISH, GERMAN, MANDARIN, RUSSIAN, ITALIAN, JAPANESE, DUTCH, ENGLISH_UK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
