/*
 * Holds the network a broadcaster uses (security type code, SSID and security key) as decoded from
 * a payload.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

public class BroadcasterInfo {

	private int securityType;
	private String ssid;
	private String securityKey;

	public BroadcasterInfo(int securityType, String ssid, String securityKey){

		this.securityType= securityType;
		this.ssid = ssid;
		this.securityKey = securityKey;

	}

	public static BroadcasterInfo buildFromPaydata(byte [] bytes){
		DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(bytes));

		// The payload holds one security byte followed by two strings, the SSID first and then the
		// key.
		return new BroadcasterInfo(du.getUnsignedByte(), du.getString(), du.getString());
	}

	public int getSecurityType() {

		return securityType;
	}

	public String getSecurityKey() {

		return securityKey;
	}

	public String getSSID() {

		return ssid;
	}

}
