package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

/***
 * DataType Wrapper for connection information
 */
public class ConnectionInfo {
    private int mSecurity;
    private String mSSID;

    public ConnectionInfo(int security, String SSID) {
        mSecurity = security;
        mSSID = SSID;
    }
    /**
     * Returns an integer reperesenting the security on the SSID
     */
    public int getSecurityType() {
        return mSecurity;
    }

    /**
     * Returns SSID of the network the Device is connected to
     */
    public String getSSID() {
        return mSSID;
    }

    public static ConnectionInfo buildFromPaydata(byte[] data) {
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

        // Payload order is one security type byte followed by the SSID string; left-to-right
        // argument evaluation keeps that order.
        return new ConnectionInfo(du.getUnsignedByte(), du.getString());
    }
}
