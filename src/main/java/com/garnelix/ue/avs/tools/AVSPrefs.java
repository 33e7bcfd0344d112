/*
 * Wraps one private SharedPreferences file holding token data, a code verifier, a notifications
 * state string and several boolean flags. init creates the process-wide instance from a Context
 * and must run before get. Every setter writes through the single Editor created in the
 * constructor and finishes with apply, and every getter reads straight from the preferences
 * object.
 */
package com.garnelix.ue.avs.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class AVSPrefs {
	private static final String SETTINGS_NAME = "AVSPreferences";

	private static final String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
	private static final String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
	private static final String PREF_TOKEN_EXPIRES = "PREF_TOKEN_EXPIRES";
	private static final String PREF_TOKEN_EXPIRES_ACTUAL = "PREF_TOKEN_EXPIRES_ACTUAL";
	private static final String PREF_CODE_VERIFIER = "PREF_CODE_VERIFIER";
	private static final String PREF_NOTIFICATIONS_STATE = "PREF_NOTIFICATIONS_STATE";

	private static final String PREF_USE_AVS_EOS = "";
	private static final String PREF_CHANGE_VOLUME_SPEAKER = "PREF_CHANGE_VOLUME_SPEAKER";
	private static final String PREF_SHOW_PHONE_MIC_BTN = "PREF_SHOW_PHONE_MIC_BTN";

	private static final String PREF_SHOW_TOASTS = "PREF_SHOW_TOASTS";
	private static final String PREF_USE_PHONE_SPEAKER = "PREF_USE_PHONE_SPEAKER";
	private static final String PREF_AVS_ALARMS_AND_TIMERS = "PREF_AVS_ALARMS_AND_TIMERS";

	private static final String PREF_WRITE_LOGS = "PREF_WRITE_LOGS";

	private static AVSPrefs mInstance;

	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	/**
	 * Calling init again replaces the instance with a new one over the same preferences file.
	 */
	public static void init(Context context) {
		mInstance = new AVSPrefs(context);
	}

	/**
	 * Throws IllegalStateException when init has not run yet.
	 */
	public static AVSPrefs get() {
		if (mInstance == null) {
			throw new IllegalStateException("AVSPrefs not initialized. ");
		}
		return mInstance;
	}

	/**
	 * apply updates the in-memory values at once and writes to disk in the background, so a getter
	 * sees a new value as soon as its setter returns.
	 */
	private AVSPrefs(Context context) {
		mPrefs = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	/**
	 * All four values go into one apply, so the in-memory preferences never pair a new access
	 * token with an old refresh token.
	 */
	public void saveTokenData(String accessToken, String refreshToken, long expiresInSec, long expiresActual) {
		mEditor.putString(PREF_ACCESS_TOKEN, accessToken)
				.putString(PREF_REFRESH_TOKEN, refreshToken)
				.putLong(PREF_TOKEN_EXPIRES, expiresInSec)
				.putLong(PREF_TOKEN_EXPIRES_ACTUAL, expiresActual)
				.apply();
	}

	/**
	 * Strings missing from the file read as the empty string, and the expiry longs read as 0.
	 */
	public String getAccessToken() {
		return mPrefs.getString(PREF_ACCESS_TOKEN, "");
	}

	public String getRefreshToken() {
		return mPrefs.getString(PREF_REFRESH_TOKEN, "");
	}

	public long getTokenExpires() {
		return mPrefs.getLong(PREF_TOKEN_EXPIRES, 0);
	}

	public long getTokenExpiresActual() {
		return mPrefs.getLong(PREF_TOKEN_EXPIRES_ACTUAL, 0);
	}

	/**
	 * Checks only that both keys exist, not what they hold, so a stored empty token still counts;
	 * after clearAccountData this returns false.
	 */
	public boolean isHasTokens() {
		return mPrefs.contains(PREF_ACCESS_TOKEN) && mPrefs.contains(PREF_REFRESH_TOKEN);
	}

	/**
	 * Removes the access token, the refresh token and the expiry in one apply; the getters then
	 * fall back to their defaults for these keys.
	 */
	public void clearAccountData() {
		mEditor.remove(PREF_ACCESS_TOKEN)
				.remove(PREF_REFRESH_TOKEN)
				.remove(PREF_TOKEN_EXPIRES)
				.apply();
	}

	public boolean isNeedToShowToast() {
		return mPrefs.getBoolean(PREF_SHOW_TOASTS, false);
	}

	public void setNeedToShowToast(boolean needToShow) {
		mEditor.putBoolean(PREF_SHOW_TOASTS, needToShow).apply();
	}

	/**
	 * This flag and the alarms-and-timers flag default to true when unset; the other boolean flags
	 * default to false.
	 */
	public boolean useAvsEos() {
		return mPrefs.getBoolean(PREF_USE_AVS_EOS, true);
	}

	public void setUseAvsEos(boolean needUse) {
		mEditor.putBoolean(PREF_USE_AVS_EOS, needUse).apply();
	}

	public boolean changeSpeakerVolume() {
		return mPrefs.getBoolean(PREF_CHANGE_VOLUME_SPEAKER, false);
	}

	public void setChangeSpeakerVolume(boolean change) {
		mEditor.putBoolean(PREF_CHANGE_VOLUME_SPEAKER, change).apply();
	}

	public boolean showPhoneMicBtn() {
		return mPrefs.getBoolean(PREF_SHOW_PHONE_MIC_BTN, false);
	}

	public void setShowPhoneMicBtn(boolean showPhoneMicBtn) {
		mEditor.putBoolean(PREF_SHOW_PHONE_MIC_BTN, showPhoneMicBtn).apply();
	}

	public boolean usePhoneSpeaker() {
		return mPrefs.getBoolean(PREF_USE_PHONE_SPEAKER, false);
	}

	public void setUsePhoneSpeaker(boolean usePhoneSpeaker) {
		mEditor.putBoolean(PREF_USE_PHONE_SPEAKER, usePhoneSpeaker).apply();
	}

	public boolean useAvsAlarmsAndTimers() {
		return mPrefs.getBoolean(PREF_AVS_ALARMS_AND_TIMERS, true);
	}

	public void setUseAvsAlarmsAndTimers(boolean use) {
		mEditor.putBoolean(PREF_AVS_ALARMS_AND_TIMERS, use).apply();
	}

	public boolean needWriteLogs() {
		return mPrefs.getBoolean(PREF_WRITE_LOGS, false);
	}

	public void setNeedWriteLogs(boolean need) {
		mEditor.putBoolean(PREF_WRITE_LOGS, need).apply();
	}

	public void setCodeVerifier(String codeVerifier) {
		mEditor.putString(PREF_CODE_VERIFIER, codeVerifier).apply();
	}

	public String getCodeVerifier() {
		return mPrefs.getString(PREF_CODE_VERIFIER, "");
	}

	public void saveNotificationsState(String state) {
		mEditor.putString(PREF_NOTIFICATIONS_STATE, state).apply();
	}

	/**
	 * Returns the string last passed to saveNotificationsState, or the empty string if nothing was
	 * saved.
	 */
	public String loadNotificationState() {
		return mPrefs.getString(PREF_NOTIFICATIONS_STATE, "");
	}
}
