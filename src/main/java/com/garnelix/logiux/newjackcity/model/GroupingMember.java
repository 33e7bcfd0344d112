/*
 * Tracks one speaker: a fixed identity made of colour code, address and version, plus a mutable
 * name, connection state and timing fields. The identity is passed in directly or read from a BLE
 * advertisement. Equality and hashing use only the address and the colour, so a member stays
 * findable in sets and maps while its name or state changes. The name starts as the model's
 * display name in upper case, and two flags let callers run a single name fetch.
 * setStatusIgnoreTime opens a 45-second window during which isUpdateIgnored reports true.
 */
package com.garnelix.logiux.newjackcity.model;

import android.os.SystemClock;

import com.garnelix.ue.centurion.ble.BLEAdvertisementInfo;

public class GroupingMember {
    /**
     * 45,000 ms, that is 45 seconds: the length of the window that isUpdateIgnored measures.
     */
    public static final long REQUEST_TIMEOUT = 45000L;
    private final int color;
    private final String address;
    private final int version;
    private String name;
    private boolean isNameUpdated = false;
    private boolean isFetchingName = false;
    private ReceiverConnectionState connectionState = ReceiverConnectionState.DISCONNECTED;
    private boolean isPartOfOtherGroup;
    /**
     * Stays 0 until set; the class only stores the caller's value and never reads a clock for it.
     */
    private long lastTimeSeen = 0;
    private long statusIgnoreTime = 0;

    public GroupingMember(int color, String address, int version) {
        this.color = color;
        this.address = address;
        // The default name before any fetch: colour 263 gives "MEGABLAST", while 258 or an unknown
        // code gives "BLAST".
        this.name = DeviceType.byColor(color).displayName.toUpperCase();
        this.version = version;
    }

    /**
     * Copies the colour and version from the advertisement, so a null advertisement throws
     * NullPointerException.
     */
    public GroupingMember(String address, BLEAdvertisementInfo advertisementInfo) {
        this(advertisementInfo.getColor(), address, advertisementInfo.getVersion());
    }

    public void setStatusIgnoreTime(long statusIgnoreTime) {
        this.statusIgnoreTime = statusIgnoreTime;
    }

    public boolean isUpdateIgnored() {
        // Compares against elapsedRealtime, so statusIgnoreTime must come from that clock; for
        // example, an ignore time of 100000 and a current time of 130000 give 30000 < 45000, which
        // is true.
        return (SystemClock.elapsedRealtime() - statusIgnoreTime) < REQUEST_TIMEOUT;
    }

    public int getColor() {
        return color;
    }

    public String getAddress() {
        return address;
    }

    /**
     * True only while no fetch is running and no name has arrived; callers must set the fetching
     * flag when they start and the updated flag when they finish, or fetches repeat.
     */
    public boolean shouldUpdateName() {
        return !isFetchingName() && !isNameUpdated();
    }

    public void setFetchingName(boolean fetchingName) {
        isFetchingName = fetchingName;
    }

    private boolean isFetchingName() {
        return isFetchingName;
    }

    public void setNameUpdated(boolean nameUpdated) {
        isNameUpdated = nameUpdated;
    }

    private boolean isNameUpdated() {
        return isNameUpdated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ReceiverConnectionState getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(ReceiverConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public long getLastTimeSeen() {
        return lastTimeSeen;
    }

    public void setLastTimeSeen(long lastTimeSeen) {
        this.lastTimeSeen = lastTimeSeen;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; a null address throws NullPointerException here.
        return address.hashCode() + Integer.valueOf(color).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupingMember)) {
            return false;
        }
        GroupingMember member = (GroupingMember) obj;
        boolean sameAddress = address == null ? member.address == null : address.equals(member.address);
        return (sameAddress && (color == member.color));
    }

    @Override
    public String toString() {
        return "[GroupingMember: " +
                address +
                "; Color=" +
                color +
                "; Name=" +
                name +
                "; state=" +
                connectionState +
                "]";
    }

    public enum ReceiverConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    public void setPartOfOtherGroup(boolean partOfOtherGroup) {
        isPartOfOtherGroup = partOfOtherGroup;
    }

    public boolean isPartOfOtherGroup() {
        return isPartOfOtherGroup;
    }
}
