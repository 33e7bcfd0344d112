/*
 * Maps the device's integer language codes to display names and links three of them to Java
 * locales (US English, UK English and German). getName reads sNameMap. getLanguage and
 * getAllowedLocale both go through sAllowedLanguageMap, which is keyed by each locale's language
 * tag. Each falls back to US English when nothing matches.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Language {

    public static final int ENGLISH_US = 0;
    public static final int FRENCH = 1;
    public static final int SPANISH = 2;
    public static final int GERMAN = 3;
    public static final int MANDARIN = 4;
    public static final int ITALIAN = 6;
    public static final int JAPANESE = 7;
    public static final int DUTCH = 8;
    /**
     * Codes are not declared in numeric order: RUSSIAN is 5, between MANDARIN (4) and ITALIAN (6).
     */
    public static final int RUSSIAN = 5;
    public static final int ENGLISH_UK = 9;

    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(ENGLISH_US, "ENGLISH_US");
        sNameMap.put(FRENCH, "FRENCH");
        sNameMap.put(SPANISH, "SPANISH");
        sNameMap.put(GERMAN, "GERMAN");
        sNameMap.put(MANDARIN, "MANDARIN");
        sNameMap.put(ITALIAN, "ITALIAN");
        sNameMap.put(JAPANESE, "JAPANESE");
        sNameMap.put(DUTCH, "DUTCH");
        sNameMap.put(RUSSIAN, "RUSSIAN");
        sNameMap.put(ENGLISH_UK, "ENGLISH_UK");
    }

    /**
     * Keys are language tags such as "en-US", so a lookup must use a locale's toLanguageTag(), not
     * toString(), which would give "en_US".
     */
    public static final Map<String, Integer> sAllowedLanguageMap;

    static {
        sAllowedLanguageMap = new HashMap<>();
        sAllowedLanguageMap.put(Locale.US.toLanguageTag(), Language.ENGLISH_US);
        sAllowedLanguageMap.put(Locale.UK.toLanguageTag(), Language.ENGLISH_UK);
        sAllowedLanguageMap.put(Locale.GERMANY.toLanguageTag(), Language.GERMAN);
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }

    public static String getName(@Code int code) {
        return sNameMap.get(code, "UNKNOWN");
    }

    public static Locale[] getAllowedLocales() {
        return new Locale[]{
                Locale.US,
                Locale.UK,
                Locale.GERMANY
        };
    }

    /**
     * Scans the entries for one whose value equals code; code is boxed to Integer and compared by
     * value. Any code outside the three allowed ones, e.g. FRENCH (1), gets Locale.US.
     */
    public static Locale getAllowedLocale(int code) {

        for (Map.Entry<String, Integer> entry : sAllowedLanguageMap.entrySet()) {
            if (Objects.equals(entry.getValue(), code)) {
                return Locale.forLanguageTag(entry.getKey());
            }
        }
        return Locale.US;

    }

    @Code
    public static int getLanguage(Locale locale) {
        // Starting at 0 makes ENGLISH_US the result for any locale whose tag is not a key, e.g.
        // Locale.FRANCE ("fr-FR") yields 0.
        int result = 0;
        String localeTag = locale.toLanguageTag();
        Integer language = sAllowedLanguageMap.get(localeTag);
        if (Objects.nonNull(language)) {
            result = language;
        }
        return result;
    }

}
