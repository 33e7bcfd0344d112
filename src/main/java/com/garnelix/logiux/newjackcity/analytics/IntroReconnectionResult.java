/*
 * Outcomes of reconnecting after a reboot during intro, each carrying the text that toString
 * returns for analytics.
 */
package com.garnelix.logiux.newjackcity.analytics;

public enum IntroReconnectionResult {
    SUCCESS ("Success"),
    ERROR_TIMEOUT("Error: Reconnection timeout"),
    ERROR_CENTPP_FAIL("Error: CentPP connection fail");

    String mMessage;

    IntroReconnectionResult(String msg) {
        mMessage = msg;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
