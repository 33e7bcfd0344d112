/*
 * Pairs a WiFi chip id with a region id decoded from a device payload; buildFromPaydata reads the
 * chip id, then the region, from one DataUnpacker.
 */
package com.garnelix.ue.centurion.devicedata;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

public class WiFiRegionInfo {

    private int mWiFiChipID;
    private int mRegionID;

    public WiFiRegionInfo(int chipID, int regionID) {
        this.mWiFiChipID = chipID;
        this.mRegionID = regionID;
    }

    public int getChipID() {
        return mWiFiChipID;
    }

    public int getRegion() {
        return mRegionID;
    }

    public static WiFiRegionInfo buildFromPaydata(byte[] payload) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload));
        // Read order matters: the chip id precedes the region in the payload.
        int chipID = dataUnpacker.getUnsignedByte();
        int region = dataUnpacker.getInt();
        return new WiFiRegionInfo(chipID, region);
    }
}
