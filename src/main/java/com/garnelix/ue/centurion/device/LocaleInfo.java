/*
 * Pairs a language id with the lowest locales capability that supports it.
 */
package com.garnelix.ue.centurion.device;

public class LocaleInfo {
    public int languageId;

    public int minSupportedVersion;

    LocaleInfo(int languageId, int minSupportedVersion) {
        this.languageId = languageId;
        this.minSupportedVersion = minSupportedVersion;
    }
}
