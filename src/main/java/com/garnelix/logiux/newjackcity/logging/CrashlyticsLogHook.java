/*
 * Forwards log calls to Crashlytics: the tag and message go through a `doLog(int, String, String)`
 * method on the Crashlytics core object, reached by reflection, and any throwable is sent with
 * `logException`. The method is looked up on the first `log` call and cached in a field for later
 * calls.
 */
package com.garnelix.logiux.newjackcity.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CrashlyticsLogHook implements FireLog.LogHook {
    /**
     * Null until `checkInitialisation` finds it, then reused by every later call.
     */
    Method doLogMethod;

    @Override
    public void log(int priority,
                    @NonNull String tag,
                    @NonNull String message,
                    @Nullable Throwable throwable) {
        // Must run before `logViaDoLog`, which calls `invoke` on this field.
        checkInitialisation();
        logViaDoLog(priority, tag, message);
        if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    private void logViaDoLog(int priority, String tag, String message) {
        try {
            // A failure inside `doLog` or an access error is swallowed, so the message is dropped
            // but `log` does not throw.
            doLogMethod.invoke(Crashlytics.getInstance().core, priority, tag, message);
        } catch (InvocationTargetException | IllegalAccessException exception) {
            // ignore
        }
    }

    private void checkInitialisation() {
        if (doLogMethod == null) {
            try {
                // CrashlyticsCore.doLog(int priority, String tag, String msg)
                doLogMethod = Crashlytics.getInstance().core
                        .getClass()
                        .getDeclaredMethod("doLog", int.class, String.class, String.class);
                // Lets `invoke` reach the method even if it is not public; otherwise an
                // `IllegalAccessException` would be silently swallowed below.
                doLogMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // This unchecked exception escapes `log`, and the field stays null, so each later
                // call retries the lookup.
                throw new IllegalStateException("doLog method is not found in Crashlytics");
            }
        }
    }
}
