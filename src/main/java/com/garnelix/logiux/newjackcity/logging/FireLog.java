package com.garnelix.logiux.newjackcity.logging;

import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

/**
 * Static logging facade. Every call builds the final text and hands it to each installed LogHook;
 * with no hook installed nothing is written anywhere, not even to logcat.
 */
public class FireLog {

    /**
     * A set, so installing an equal hook twice still delivers each message once; hooks are called
     * in the order they were installed.
     */
    private static Set<LogHook> mHooks = new CopyOnWriteArraySet<>();

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void d(Object source, String message, Object... args) {
        // The tag is the simple class name of source, e.g. a call made with a DeviceChronicler
        // instance logs under "DeviceChronicler".
        log(Log.DEBUG, createTag(source), message, args, null);
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     */
    public static void d(Object source, String message) {
        log(Log.DEBUG, createTag(source), message, null, null);
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void d(String tag, String message, Object... args) {
        // A String first argument binds to these tag overloads rather than the Object ones, so
        // d("X", msg) logs under tag "X" and not under "String".
        log(Log.DEBUG, tag, message, args, null);
    }

    /**
     * Send a {@link android.util.Log#DEBUG} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     */
    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null, null);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void i(Object source, String message, Object... args) {
        log(Log.INFO, createTag(source), message, args, null);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     */
    public static void i(Object source, String message) {
        log(Log.INFO, createTag(source), message, null, null);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void i(String tag, String message, Object... args) {
        log(Log.INFO, tag, message, args, null);
    }

    /**
     * Send an {@link android.util.Log#INFO} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     */
    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null, null);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void v(Object source, String message, Object... args) {
        log(Log.VERBOSE, createTag(source), message, args, null);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     */
    public static void v(Object source, String message) {
        log(Log.VERBOSE, createTag(source), message, null, null);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void v(String tag, String message, Object... args) {
        log(Log.VERBOSE, tag, message, args, null);
    }

    /**
     * Send a {@link android.util.Log#VERBOSE} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     */
    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null, null);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void w(Object source, String message, Object... args) {
        log(Log.WARN, createTag(source), message, args, null);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     */
    public static void w(Object source, String message) {
        log(Log.WARN, createTag(source), message, null, null);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void w(String tag, String message, Object... args) {
        log(Log.WARN, tag, message, args, null);
    }

    /**
     * Send a {@link android.util.Log#WARN} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     */
    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null, null);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * @param source Responsible for log message.
     * @param t An exception to log
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void e(Object source, Throwable t, String message, Object... args) {
        // The throwable comes before the message; its stack trace is appended to the message text.
        log(Log.ERROR, createTag(source), message, args, t);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void e(Object source, String message, Object... args) {
        log(Log.ERROR, createTag(source), message, args, null);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * @param source Responsible for log message.
     * @param t An exception to log
     * @param message Message you would like logged.
     */
    public static void e(Object source, Throwable t, String message) {
        log(Log.ERROR, createTag(source), message, null, t);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     */
    public static void e(Object source, String message) {
        log(Log.ERROR, createTag(source), message, null, null);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * @param tag Log tag
     * @param t An exception to log
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void e(String tag, Throwable t, String message, Object... args) {
        log(Log.ERROR, tag, message, args, t);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void e(String tag, String message, Object... args) {
        log(Log.ERROR, tag, message, args, null);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message and log the exception.
     * @param tag Log tag
     * @param t An exception to log
     * @param message Message you would like logged.
     */
    public static void e(String tag, Throwable t, String message) {
        log(Log.ERROR, tag, message, null, t);
    }

    /**
     * Send a {@link android.util.Log#ERROR} log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     */
    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null, null);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void wtf(Object source, String message, Object... args) {
        // Logged at Log.ASSERT, which DebugLogHook routes to Log.wtf.
        log(Log.ASSERT, createTag(source), message, args, null);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * @param source Responsible for log message.
     * @param message Message you would like logged.
     */
    public static void wtf(Object source, String message) {
        log(Log.ASSERT, createTag(source), message, null, null);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     */
    public static void wtf(String tag, String message, Object... args) {
        log(Log.ASSERT, tag, message, args, null);
    }

    /**
     * What a Terrible Failure: Report a condition that should never happen.
     * The error will always be logged at level ASSERT with the call stack.
     * @param tag Log tag
     * @param message Message you would like logged.
     */
    public static void wtf(String tag, String message) {
        log(Log.ASSERT, tag, message, null, null);
    }

    /**
     * Install a {@link com.garnelix.logiux.newjackcity.logging.FireLog.LogHook} which will
     * receive all log messages.  This is useful for sending log messages to a remote destination
     * for later analysis.
     * @param hook The {@link com.garnelix.logiux.newjackcity.logging.FireLog.LogHook}
     *             that will receive log messages.
     */
    public static void installHook(LogHook hook) {
        // Takes effect from the next message logged; a hook equal to one already installed is
        // ignored.
        mHooks.add(hook);
    }

    /**
     * Uninstall a {@link com.garnelix.logiux.newjackcity.logging.FireLog.LogHook} that is
     * currently receiving all log messages.
     * @param hook The {@link com.garnelix.logiux.newjackcity.logging.FireLog.LogHook} that will
     *             be uninstalled.
     */
    public static void uninstallHook(LogHook hook) {
        // Removing a hook that was never installed does nothing.
        mHooks.remove(hook);
    }

    /**
     * Log a message at level {@code priority} with a {@code tag} and {@code message}.
     * @param priority The priority level of the log message.
     * @param tag Log tag
     * @param message Message you would like logged.
     * @param args Arguments referenced by the format specifiers in the {@code message} string.
     * @param t An exception to log.
     */
    public static void log(final int priority, final String tag, final String message, Object[] args, final Throwable t) {
        // A null tag or message throws NullPointerException before any hook is called; a null args
        // array or throwable is allowed.
        Preconditions.checkNotNull(tag);
        String m = createMessage(Preconditions.checkNotNull(message), args);
        // The trace is folded into the text so hooks that print only the message, such as the
        // Log.println path in DebugLogHook, still show it.
        if (t != null)
            m += "\n" + getStackTraceString(t);

        // Each hook gets the finished text plus the original throwable.
        for (LogHook hook : mHooks) {
            hook.log(priority, tag, m, t);
        }
    }

    private static String createTag(Object source) {
        // A null source throws NullPointerException.
        return source.getClass().getSimpleName();
    }

    private static String createMessage(String message, Object[] args) {
        // Formatting runs only when arguments are given, so a message such as "100%" logged
        // without args is passed through untouched; with args, a stray % makes String.format
        // throw.
        if (args != null && args.length > 0)
            message = String.format(message, args);

        return message;
    }

    private static String getStackTraceString(Throwable t) {
        // 256 is only the starting buffer size; the buffer grows as the trace is written.
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        t.printStackTrace(pw);
        // Flushed before reading so the buffer holds the whole trace.
        pw.flush();

        return sw.toString();
    }

    /**
     * A {@link com.garnelix.logiux.newjackcity.logging.FireLog.LogHook} which is appropriate
     * for debug builds.
     */
    public static class DebugLogHook implements LogHook {
        @Override
        public void log(int priority, String tag, String message, Throwable throwable) {
            // ASSERT goes to Log.wtf together with the throwable; every other level goes to
            // Log.println, which takes no throwable, so there the trace comes only from the
            // message text.
            if (priority == Log.ASSERT)
                Log.wtf(tag, message, throwable);
            else
                Log.println(priority, tag, message);
        }
    }

    /**
     * A {@link com.garnelix.logiux.newjackcity.logging.FireLog.LogHook} is used for
     * receiving log messages from FireLog.
     */
    public interface LogHook {
        /**
         * Called when FireLog receives a log message.
         * @param priority The priority level of the log message.
         * @param tag Log tag
         * @param message Message you would like logged.
         * @param t An exception to log.
         */
        public void log(int priority, String tag, String message, Throwable t);
    }

}
