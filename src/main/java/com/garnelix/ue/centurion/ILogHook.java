/*
 * Callback interface receiving a log entry's priority, tag, message and throwable.
 */
package com.garnelix.ue.centurion;

public interface ILogHook {

    void Log(int priority, String tag, String msg, Throwable t);
}
