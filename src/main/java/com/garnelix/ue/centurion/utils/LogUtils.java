/*
 * Logging front end. Each LOGx overload forwards to log with the matching android.util.Log level,
 * and log drops everything unless CenturionConfig reports that logging is enabled. A configured
 * log hook receives each call unchanged. Without a hook, ASSERT goes to Log.wtf and other levels
 * go to Log.println. A throwable is folded into the text as its simple class name and message, not
 * as a stack trace.
 */
package com.garnelix.ue.centurion.utils;

import android.util.Log;

import com.garnelix.ue.centurion.CenturionConfig;

public class LogUtils {
	// Limit the length of tag to max log size.
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(String str) {
		// Tags longer than 23 characters are cut to their first 22, so a 30-character class name
		// keeps only characters 0 to 21.
		return str.length() > MAX_LOG_TAG_LENGTH ? str.substring(0, MAX_LOG_TAG_LENGTH - 1) : str;
	}

	/**
	 * Don't use this when obfuscating class names.
	 */
	public static String makeLogTag(Class cls) {
		return makeLogTag(cls.getSimpleName());
	}

	public static void LOGD(final String tag, String message) {
		log(Log.DEBUG, tag, message, null);
	}

	public static void LOGD(final String tag, String message, Throwable throwable) {
		log(Log.DEBUG, tag, message, throwable);
	}

	public static void LOGV(final String tag, String message) {
		log(Log.VERBOSE, tag, message, null);
	}

	public static void LOGI(final String tag, String message) {
		log(Log.INFO, tag, message, null);
	}

	public static void LOGI(final String tag, String message, Throwable throwable) {
		log(Log.INFO, tag, message, throwable);
	}

	public static void LOGW(final String tag, String message) {
		log(Log.WARN, tag, message, null);
	}

	public static void LOGW(final String tag, String message, Throwable throwable) {
		log(Log.WARN, tag, message, throwable);
	}

	public static void LOGE(final String tag, String message) {
		log(Log.ERROR, tag, message, null);
	}

	public static void LOGE(final String tag, String message, Throwable throwable) {
		log(Log.ERROR, tag, message, throwable);
	}

	public static void LOGWTF(final String tag, String message) {
		log(Log.ASSERT, tag, message, null);
	}

	public static void LOGWTF(final String tag, String message, Throwable throwable) {
		log(Log.ASSERT, tag, message, throwable);
	}

	/**
	 * The hook check comes first, so with a hook set the Android log is never written directly.
	 */
	public static void log(int logLevel, final String tag, String message, Throwable throwable) {
		if (CenturionConfig.get().isLogEnabled()) {
			if (CenturionConfig.get().getLogHook() != null) {
				CenturionConfig.get().getLogHook().Log(logLevel, tag, message, throwable);
			} else {
				if (logLevel == Log.ASSERT) {
					Log.wtf(tag, message, throwable);
				} else {
					if (throwable == null) {
						Log.println(logLevel, tag, message);
					} else {
						Log.println(logLevel, tag, String.format("%s Exception: %s Error:%s",
							message,
							throwable.getClass().getSimpleName(),
							throwable.getMessage()));
					}
				}
			}
		}
	}

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private LogUtils() {
	}
}
