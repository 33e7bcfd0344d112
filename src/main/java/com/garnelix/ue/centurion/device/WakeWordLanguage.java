/*
 * Chooses the wake-word language id for an NJCLocale, given the device's locales capability. A
 * locale's id is used only when its LocaleInfo.minSupportedVersion is at most that capability;
 * otherwise the result is US_ENGLISH.
 */
package com.garnelix.ue.centurion.device;

import com.garnelix.ue.centurion.utils.NJCLocale;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;

public class WakeWordLanguage {

    public static final int US_ENGLISH = 0x00;
    public static final int UK_ENGLISH = 0x01;
    public static final int GERMANY = 0x02;
    public static final int AUSTRALIA_NEWZEALAND = 0x03;
    public static final int FRENCH = 0x04;

    /**
     * Several locales can share one id: AUS and NZ both map to AUSTRALIA_NEWZEALAND with minimum
     * version 2.
     */
    public static final LinkedHashMap<NJCLocale, LocaleInfo> sAllowedLanguageMap;
    // add new locales in this map only

    static {
        sAllowedLanguageMap = new LinkedHashMap<>();
        sAllowedLanguageMap.put(NJCLocale.UK, new LocaleInfo(WakeWordLanguage.UK_ENGLISH, 1));
        sAllowedLanguageMap.put(NJCLocale.US, new LocaleInfo(WakeWordLanguage.US_ENGLISH, 1));
        sAllowedLanguageMap.put(NJCLocale.GERMAN, new LocaleInfo(WakeWordLanguage.GERMANY, 1));
        sAllowedLanguageMap.put(NJCLocale.AUS, new LocaleInfo(WakeWordLanguage.AUSTRALIA_NEWZEALAND, 2));
        sAllowedLanguageMap.put(NJCLocale.NZ, new LocaleInfo(WakeWordLanguage.AUSTRALIA_NEWZEALAND, 2));
        sAllowedLanguageMap.put(NJCLocale.FR, new LocaleInfo(WakeWordLanguage.FRENCH, 3));
    }

    /**
     * Example: FR needs version 3, so capability 2 gives US_ENGLISH (0) and capability 3 gives
     * FRENCH (4). A locale that is not a key also gives 0.
     */
    public static int getLocaleID(NJCLocale locale, int localesCapability) {
        if (sAllowedLanguageMap.containsKey(locale) == true &&
            sAllowedLanguageMap.get(locale).minSupportedVersion <= localesCapability) {
            return sAllowedLanguageMap.get(locale).languageId;
        } else {
            return US_ENGLISH; // revert to US by default
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Code {
    }
}
