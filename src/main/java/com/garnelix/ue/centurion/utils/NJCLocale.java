/*
 * Fixed set of languages, each with a numeric id and a display name, keyed by Java language tags.
 * Lookups fall back to US, both in getLocale for an unmapped tag and in fromDisplayName for an
 * unknown name. For a device, the version of the AVS feature (769) decides whether locale lists,
 * the current-locale query and id decoding go through AVSLocale or through the earcon language
 * feature (265) via EarconLanguage.
 */
package com.garnelix.ue.centurion.utils;

import com.garnelix.ue.centurion.device.AVSLocale;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.EarconLanguage;
import com.garnelix.ue.centurion.device.LocaleInfo;
import com.garnelix.ue.centurion.feature.Features;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import rx.Observable;

public class NJCLocale {

	private static final int ID_US_ENGLISH = 1;
	private static final int ID_UK_ENGLISH = 2;
	private static final int ID_GERMAN = 3;
	private static final int ID_AUS_ENGLISH = 4;
	private static final int ID_NZ_ENGLISH = 5;
	private static final int ID_FRENCH = 6;

	public static final NJCLocale US = new NJCLocale(ID_US_ENGLISH, "English - US");
	public static final NJCLocale UK = new NJCLocale(ID_UK_ENGLISH, "English - UK");
	public static final NJCLocale GERMAN = new NJCLocale(ID_GERMAN, "Deutsch");
	/**
	 * AUS and NZ share one display name. getSupportedLocaleNames therefore lists it once, and
	 * fromDisplayName resolves it to AUS, which sits earlier in the map.
	 */
	public static final NJCLocale AUS = new NJCLocale(ID_AUS_ENGLISH, "English - AUS/NZ");
	public static final NJCLocale NZ = new NJCLocale(ID_NZ_ENGLISH, "English - AUS/NZ");
	public static final NJCLocale FR = new NJCLocale(ID_FRENCH, "French");

	/**
	 * A LinkedHashMap keeps insertion order, and fromDisplayName depends on that order when two
	 * entries share a name.
	 */
	private static LinkedHashMap<String, NJCLocale> allLocales;

	private int localeId;
	private String displayName;

	static {
		allLocales = new LinkedHashMap<>();
		// Keys are the tags Locale.toLanguageTag produces, for example "en-US". A locale that
		// carries a script or variant produces a different tag and so falls back to US in
		// getLocale.
		allLocales.put(Locale.US.toLanguageTag(), US);
		allLocales.put(Locale.UK.toLanguageTag(), UK);
		allLocales.put(Locale.GERMANY.toLanguageTag(), GERMAN);
		// Australia and New Zealand are written as literal tags because Locale has no constants
		// for them.
		allLocales.put("en-AU", AUS);
		allLocales.put("en-NZ", NZ);
		allLocales.put(Locale.FRANCE.toLanguageTag(), FR);
	}

	NJCLocale(int localeId, String displayName) {
		this.localeId = localeId;
		this.displayName = displayName;
	}

	public static NJCLocale getDefaultLocale() {
		return US;
	}

	public static ArrayList<String> getSupportedLocaleNames(Device device) {
		ArrayList<String> localeList = new ArrayList<>();
		if(isAVSLocaleFeatureSupported(device)){
			// 769: AVS feature
			int featureVersion = CenturionUtils.getFeatureVersion(device, 769);

			for (AVSLocale.LocaleInfo localeInfo : AVSLocale.getSupportedLocales(featureVersion)) {
				NJCLocale locale = AVSLocale.getNJCLocaleFromAVSLocaleId(localeInfo.languageId);
				// Several language ids can map to one display name, so repeats are skipped and the
				// list keeps first-seen order.
				if (!localeList.contains(locale.getDisplayName())) {
					localeList.add(locale.getDisplayName());
				}
			}
		} else {
			// 265: earcon language feature
			int featureVersion = CenturionUtils.getFeatureVersion(device, 265);

			for (LocaleInfo localeInfo : EarconLanguage.getSupportedLocales(featureVersion)) {
				NJCLocale locale = EarconLanguage.getNJCLocaleFromEarconLocaleId(localeInfo.languageId);
				if (!localeList.contains(locale.getDisplayName())) {
					localeList.add(locale.getDisplayName());
				}
			}
		}
		return localeList;
	}

	public static NJCLocale getLocale(Locale locale) {
		if (allLocales.containsKey(locale.toLanguageTag())) {
			return allLocales.get(locale.toLanguageTag());
		}

		return US;
	}

	public static boolean isAustraliaLocale(NJCLocale locale) {
		return (locale.localeId == ID_AUS_ENGLISH);
	}

	public static boolean isNewzealandLocale(NJCLocale locale) {
		return (locale.localeId == ID_NZ_ENGLISH);
	}

	public int getId() {
		return localeId;
	}

	public static NJCLocale fromDisplayName(String displayName) {
		NJCLocale locale = US;

		for (NJCLocale availableLocale : allLocales.values()) {
			// The match ignores case. A null name never matches, so the result stays US.
			if (availableLocale.displayName.equalsIgnoreCase(displayName)) {
				locale = availableLocale;
				break;
			}
		}

		return locale;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Emits the device's current locale id from whichever API the AVS version selects. Decode that
	 * id with getCurrentLocale for the same device so it goes through the matching table.
	 */
	public static Observable<Integer> getApiToUse(Device device) {
		if (isAVSLocaleFeatureSupported(device)) {
			return device.getAVSLocale();
		} else {
			return device.getLanguage();
		}
	}

	public static NJCLocale getCurrentLocale(Integer localeId, Device device) {
		if (isAVSLocaleFeatureSupported(device)) {
			return AVSLocale.getNJCLocaleFromAVSLocaleId(localeId);
		} else {
			return EarconLanguage.getNJCLocaleFromEarconLocaleId(localeId);
		}
	}

	private static boolean isAVSLocaleFeatureSupported(Device device) {
		// Reads the AVS feature through the mapper without first checking that the feature is
		// present. AVS is chosen when its version is at least the minimum version for SET_LOCALE.
		int featureVersion = device.getFeatureMapper().getFeature(769).getVersion();
		return Features.AVS.Functions.SET_LOCALE.getMinSupportedVersion() <= featureVersion;

	}
}
