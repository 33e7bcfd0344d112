/*
 * Receives each enabled log call from AVSLogUtils, whose first argument is the Android Log
 * priority.
 */
package com.garnelix.ue.avs.tools;

public interface ILogHook {
    void Log(int depth, String tag, String message, Throwable error);
}
