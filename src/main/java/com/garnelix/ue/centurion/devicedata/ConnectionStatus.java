package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

/***
 * DataType Wrapper for ConnectionStatus
 */
public class ConnectionStatus {
    private int mConnectionState;
    private int mRSSI;

    /**
     * connected is the raw state code, not a flag; isConnected treats 1 to 3 as connected and 0 or
     * anything above 3 as not.
     */
    public ConnectionStatus(int connected, int RSSI) {
        mConnectionState = connected;
        mRSSI = RSSI;
    }
    /**
     * Returns an integer representing the connection state of the device
     */
    public int getConenctionState() {
        return mConnectionState;
    }

    /**
     * Returns true if device is connected in any state. False otherwise
     */
    public boolean isConnected() {
		// States 1, 2 and 3 all count as connected
		return (mConnectionState == 1
				|| mConnectionState == 2
				|| mConnectionState == 3);
    }

    /**
     * Returns RSSI value of the device
     */
    public int getRSSI() {
        return mRSSI;
    }

    public static ConnectionStatus buildFromPaydata(byte[] data) {
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

        // State byte first, then RSSI byte.
        return new ConnectionStatus(du.getUnsignedByte(), du.getUnsignedByte());
    }
}
