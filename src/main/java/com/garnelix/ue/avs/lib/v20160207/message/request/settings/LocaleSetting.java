/*
 * Builds a Setting under the locale key, passing the constructor's locale string through the
 * nested enum, which maps it onto one of the enum's own values before the superclass receives it.
 */
package com.garnelix.ue.avs.lib.v20160207.message.request.settings;

public class LocaleSetting extends Setting {

	public LocaleSetting(String locale) {
		super(SETTING_KEY, AcceptedLocale.getAcceptedLocale(locale));
	}

	private static final String SETTING_KEY = "locale";

	private enum AcceptedLocale {
		US(""), GB(""), DE("");

		private final String locale;

		private AcceptedLocale(String locale) {
			this.locale = locale;
		}

		/**
		 * Returns the value of the first entry equal to the input. With no exact match, a prefix
		 * test picks the DE or the US value, so the result is always the value of one of the
		 * enum's entries. A null input gets past the loop and then throws NullPointerException at
		 * startsWith.
		 */
		public static String getAcceptedLocale(String locale) {
			for (AcceptedLocale l : values()) {
				if (l.locale.equals(locale)) {
					return l.locale;
				}
			}

			if (locale.startsWith("")) {
				return AcceptedLocale.DE.locale;
			} else {
				return AcceptedLocale.US.locale;
			}
		}
	}
}
