/*
 * Parses a fixed-layout BLE advertisement payload of at least 27 bytes into a mutable value
 * object. validatePackage checks the length and the constant header bytes at offsets 0, 3, 6 and
 * 10. buildFromAdvertisementData then slices the bytes by position into the constructor's fields,
 * with no checks of its own. getName maps a product id to a display string through a static table.
 * Callers should validate first, since building reads every index up to 26.
 */
package com.garnelix.ue.centurion.ble;

import android.util.SparseArray;

import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.Utils;

import java.util.Arrays;

public class BLEAdvertisementInfo {

    /**
     * Product ids compared with the PID parsed from bytes 12-13. The two UE_PACKAGE constants
     * reuse these values, so getName gives them the same strings.
     */
    public static final int MANHATTAN_PID = 0x301;
    public static final int BROOKLYN_PID = 0x302;
    public static final int MAXIMUS_PID = 0x300;
    public static final int UE_PACKAGE_LUCKYSTAR = MANHATTAN_PID;
    public static final int UE_PACKAGE_SHOWCASE_ONLY = BROOKLYN_PID;


    /**
     * The header pieces sit back to back: 3 bytes at 0, 3 at 3, 4 at 6 and 2 at 10. The variable
     * payload therefore runs from byte 12 to byte 26, which gives the package size of 27.
     */
    public static final byte[] ADVERTISEMENT_FLAGS = new byte[]{0x02, 0x01, 0x12};
    public static final byte[] NAME = new byte[]{0x02, 0x08, 0x00};
    public static final byte[] UUID = new byte[]{0x03, 0x03, 0x61, (byte) 0xfe};
    public static final byte[] VENDOR_DATA = new byte[]{0x10, (byte) 0xff};
    public static final int ADVERTISEMENT_PACKAGE_SIZE = 27;

    /**
     * Raw header fields; after a successful validatePackage they simply repack the constant header
     * bytes, with a zero top byte for the three-byte ones.
     */
    private int mAdvertisementFlags;
    private int mName;
    private int mUUID;
    private int mVendorData;

    private int mPID;
    private int mBattery;
    private int mColor;
    private int mVolume;
    private boolean mIsPowered;
    private boolean mIsBTClassicConnected;
    private boolean mIsInternetConnected;
    private boolean mIsBroadcasting;
    private int mStreamStatus;
    private int mEvents;
    private boolean mIsButtonPressed;
    private MAC broadcasterMAC;
    private int mVersion;
    private int mExtraFlags;

    /**
     * Filled once at class load and keyed by PID.
     */
    public static final SparseArray<String> sNameMap;

    static {
        sNameMap = new SparseArray<>();
        sNameMap.put(MANHATTAN_PID, "MEGABLAST");
        sNameMap.put(BROOKLYN_PID, "BLAST");
    }

    /**
     * A PID with no entry, MAXIMUS_PID included, returns the default "SPEAKER".
     */
    public static String getName(int pid){
        return sNameMap.get(pid, "SPEAKER");
    }

    /**
     * The length test comes first, so shorter arrays are rejected before any header comparison.
     * Only the header is checked; payload bytes 12-26 may hold any value.
     */
    public static boolean validatePackage(byte[] data) {
        return data.length >= ADVERTISEMENT_PACKAGE_SIZE &&
                Utils.compareByteArraySubSet(data, 0, ADVERTISEMENT_FLAGS, 0, ADVERTISEMENT_FLAGS.length) &&
                Utils.compareByteArraySubSet(data, 3, NAME, 0, NAME.length) &&
                Utils.compareByteArraySubSet(data, 6, UUID, 0, UUID.length) &&
                Utils.compareByteArraySubSet(data, 10, VENDOR_DATA, 0, VENDOR_DATA.length);
    }

    /**
     * Expects at least 27 bytes, as validatePackage ensures; a shorter array throws
     * ArrayIndexOutOfBoundsException. Battery (byte 16) and events (byte 19) go through
     * byteToUnsigned. Byte 17 is passed as a signed byte, so volume ranges from -128 to 127. In
     * byte 18, bits 0x80, 0x40, 0x20, 0x04 and 0x02 become flags and bits 0x18 give the stream
     * status, 0-3. For 0xD8 that is powered, BT classic connected, no internet, stream status 3,
     * not broadcasting and no button press. Bit 0x01 is not read.
     */
    public static BLEAdvertisementInfo buildFromAdvertisementData(byte[] data) {

        // Byte 18 packs the status bits, byte 26 packs version and extra flags as half bytes
        return new BLEAdvertisementInfo(Utils.bytesToInt((byte) 0, data[0], data[1], data[2]),
                Utils.bytesToInt((byte) 0, data[3], data[4], data[5]),
                Utils.bytesToInt(data[6], data[7], data[8], data[9]),
                Utils.twoBytesToInt(data[10], data[11]),
                Utils.twoBytesToInt(data[12], data[13]),
                Utils.twoBytesToInt(data[14], data[15]),
                Utils.byteToUnsigned(data[16]),
                data[17],
                (data[18] & 0x80) != 0,
                (data[18] & 0x40) != 0,
                (data[18] & 0x20) != 0,
                (data[18] & 0x18) >> 3,
                (data[18] & 0x04) != 0,
                (data[18] & 0x02) != 0,
                Utils.byteToUnsigned(data[19]),
                Arrays.copyOfRange(data, 20, 26),
                Utils.getLeastSignificantHalfByte(data[26]),
                Utils.getMostSignificantHalfByte(data[26])

        );
    }


    /**
     * Arguments come in a different order from the fields: color precedes battery, and events
     * follows the flags, matching the positions buildFromAdvertisementData passes. Bytes 20-25
     * arrive as the six MAC bytes and are wrapped in a MAC here. Version and extraFlags are the
     * low and high halves of byte 26.
     */
    public BLEAdvertisementInfo(int advertisementFlags, int name, int UUID, int vendorData, int PID, int color,
                                int battery, int volume, boolean isPowered, boolean isBTClassicConnected,
                                boolean isInternetConnected, int streamStatus, boolean isBroadcasting,
                                boolean isButtonPressed, int events, byte[] mac, int version, int extraFlags) {
        mAdvertisementFlags = advertisementFlags;
        mName = name;
        mUUID = UUID;
        mVendorData = vendorData;
        mPID = PID;
        mBattery = battery;
        mColor = color;
        mVolume = volume;
        mEvents = events;
        mIsPowered = isPowered;
        mIsBTClassicConnected = isBTClassicConnected;
        mIsInternetConnected = isInternetConnected;
        mStreamStatus = streamStatus;
        mIsBroadcasting = isBroadcasting;
        mIsButtonPressed = isButtonPressed;
        broadcasterMAC = new MAC(mac);
        mVersion = version;
        mExtraFlags = extraFlags;

    }

    public int getAdvertisementFlags() {
        return mAdvertisementFlags;
    }

    public void setAdvertisementFlags(int advertisementFlags) {
        mAdvertisementFlags = advertisementFlags;
    }

    /**
     * Returns the name field parsed from bytes 3-5, which setName also writes; the static getName
     * maps a PID instead.
     */
    public int getModel() {
        return mName;
    }

    public void setName(int name) {
        mName = name;
    }

    public int getUUID() {
        return mUUID;
    }

    public void setUUID(int UUID) {
        mUUID = UUID;
    }

    public int getVendorData() {
        return mVendorData;
    }

    public void setVendorData(int vendorData) {
        mVendorData = vendorData;
    }

    public int getPID() {
        return mPID;
    }

    public void setPID(int PID) {
        mPID = PID;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getBattery() {
        return mBattery;
    }

    public void setBattery(int battery) {
        mBattery = battery;
    }

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    /**
     * Holds the two-bit value from byte 18, so 0 to 3 when parsed, though the setter accepts any
     * int.
     */
    public int getStreamingStatus() {
        return mStreamStatus;
    }

    public void setStreamingStatus(int status) {
        mStreamStatus = status;
    }

    public int getEvents() {
        return mEvents;
    }

    public void setEvents(int events) {
        mEvents = events;
    }

    /**
     * Version and extra flags each hold one half of byte 26 when parsed.
     */
    public int getVersion() {
        return mVersion;
    }
    public void setVersion(int version) {
        mVersion = version;
    }


    public int getExtraFlags() {
        return mExtraFlags;
    }
    public void setExtraFlags(int extraFlags) {
        mExtraFlags = extraFlags;
    }

    public boolean isPowered() {
        return mIsPowered;
    }

    public void setIsPowered(boolean isPowered) {
        mIsPowered = isPowered;
    }

    public boolean isIsBTClassicConnected() {
        return mIsBTClassicConnected;
    }

    public void setIsBTClassicConnected(boolean isBTClassicConnected) {
        mIsBTClassicConnected = isBTClassicConnected;
    }

    public boolean isInternetConnected() {
        return mIsInternetConnected;
    }

    public void setIsInternetConnected(boolean isInternetConnected) {
        mIsInternetConnected = isInternetConnected;
    }

    public boolean isBroadcasting() {
        return mIsBroadcasting;
    }

    public void setIsBroadcasting(boolean isBroadcasting) {
        mIsBroadcasting = isBroadcasting;
    }

    public boolean isButtonPressed() {
        return mIsButtonPressed;
    }

    public void setIsButtonPressed(boolean isButtonPressed) {
        mIsButtonPressed = isButtonPressed;
    }

    /**
     * Built once in the constructor and has no setter, so it keeps the parsed address.
     */
    public MAC getBroadcasterMAC() {
        return broadcasterMAC;
    }


}
