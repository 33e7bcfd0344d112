/*
 * Carries details of the Wi-Fi network a device is associated with, decoded from a payload by
 * buildFromPaydata. Equality and hashing use only the BSSID bytes and the SSID. Two records for
 * the same access point and network name therefore match even when signal strength, channel or
 * security differ.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

import java.util.Arrays;

public class AssociationInfo {
	private int mSecurityType;
	private String mSSID;
	private int mRSSI;
	private int mChannel;
	private byte[] mBSSID;

	public AssociationInfo(int securityType, int rssi, String SSID, int channel, byte[] BSSID) {
		mSecurityType = securityType;
		mRSSI = rssi;
		mSSID = SSID;
		mChannel = channel;
		mBSSID = BSSID;
	}

	public int getSecurityType() {
		return mSecurityType;
	}

	public int getRSSI() {
		return mRSSI;
	}

	public String getSSID() {
		return mSSID;
	}

	public int getChannel() {
		return mChannel;
	}

	public byte[] getBSSID() {
		return mBSSID;
	}

	/**
	 * This function builds a AssociationInfo from byte array
	 *
	 * @param data Byte array of payload
	 */
	public static AssociationInfo buildFromPaydata(byte[] data) {
		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

		// Read left to right: the security byte, the RSSI byte, the SSID string, the channel byte,
		// then six BSSID bytes.
		return new AssociationInfo(du.getUnsignedByte(),du.getUnsignedByte(),du.getString(),du.getUnsignedByte(),du.getByteArray(6));
	}

	/**
	 * This function checks if two paylod are equal
	 *
	 * @return true - If two objects are equal
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		AssociationInfo that = (AssociationInfo) o;
		if (!Arrays.equals(mBSSID, that.getBSSID())) {
			return false;
		}
		if (!mSSID.equals(that.getSSID())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects get equal hashes. A null BSSID
		// contributes 0 through Arrays.hashCode, and a null SSID adds 0.
		return 31 * Arrays.hashCode(mBSSID) + (mSSID != null ? mSSID.hashCode() : 0);
	}
}
