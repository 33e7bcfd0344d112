/*
 * Routes logging calls at each Android priority through one private log method. That method drops
 * every call unless logging was switched on with setLogEnabled, and otherwise hands the call to a
 * registered ILogHook or, when none is set, to android.util.Log. The enabled flag and the hook are
 * static, so every caller shares them, and a change affects only calls made after it.
 */
package com.garnelix.ue.avs.tools;

import android.util.Log;

public class AVSLogUtils {
    private static ILogHook logHook;
    /**
     * Off by default, so nothing is logged until setLogEnabled(true) is called.
     */
    private static boolean isLogEnabled = false;

    public static void LOGD(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void LOGD(String tag, String message, Throwable error) {
        log(Log.DEBUG, tag, message, error);
    }

    public static void LOGV(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void LOGI(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void LOGI(String tag, String message, Throwable error) {
        log(Log.INFO, tag, message, error);
    }

    public static void LOGW(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void LOGW(String tag, String message, Throwable error) {
        log(Log.WARN, tag, message, error);
    }

    public static void LOGE(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void LOGE(String tag, String message, Throwable error) {
        log(Log.ERROR, tag, message, error);
    }

    public static void LOGWTF(String tag, String message) {
        log(Log.ASSERT, tag, message, null);
    }

    public static void LOGWTF(String tag, String message, Throwable error) {
        log(Log.ASSERT, tag, message, error);
    }

    public static void setLogEnabled(boolean isLogEnabled) {
        AVSLogUtils.isLogEnabled = isLogEnabled;
    }

    public static void setLogHook(ILogHook logHook) {
        AVSLogUtils.logHook = logHook;
    }

    private static boolean isLogEnabled() {
        return isLogEnabled;
    }

    private static ILogHook getLogHook() {
        return logHook;
    }

    /**
     * A set hook replaces Android logging entirely and receives the raw priority and the
     * Throwable. Without a hook, ASSERT goes to Log.wtf together with the Throwable. Other
     * priorities that carry an error fold the error's simple class name and message into the text,
     * so no stack trace is printed: message "save failed" with an IOException saying "timeout"
     * becomes "save failed Exception: IOException Error:timeout".
     */
    private static void log(int priority, String tag, String message, Throwable error) {
        if (isLogEnabled()) {
            if (getLogHook() != null) {
                getLogHook().Log(priority, tag, message, error);
            } else {
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, message, error);
                } else if (error == null) {
                    Log.println(priority, tag, message);
                } else {
                    Log.println(priority, tag,
                            String.format("%s Exception: %s Error:%s", message, error.getClass().getSimpleName(), error.getMessage()));
                }
            }
        }
    }

    /**
     * Private constructor, because every member is static.
     */
    private AVSLogUtils() {
    }
}
