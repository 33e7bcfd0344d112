/*
 * Defines the integer codes 0 through 17 for kinds of Wi-Fi security and a lookup from each code
 * to a readable name. The codes are plain int constants so they can be carried in payload fields
 * such as the security-type bytes parsed elsewhere. The Code annotation, kept only in source, lets
 * lint flag ints outside the set. getName reads the static map, which is filled once when the
 * class loads.
 */
package com.garnelix.ue.centurion.device;

import android.util.SparseArray;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WifiSecurityType {

	public static final int OPEN = 0;
	public static final int WEP_PSK = 1;
	public static final int WEP_SHARED = 2;
	public static final int WPA_TKIP_PSK = 3;
	public static final int WPA_AES_PSK = 4;
	public static final int WPA_MIXED_PSK = 5;
	/**
	 * The WPA2 pair runs AES then TKIP (6, 7), the reverse of the WPA pair (3, 4), so the
	 * numbering cannot be inferred from a pattern.
	 */
	public static final int WPA2_AES_PSK = 6;
	public static final int WPA2_TKIP_PSK = 7;
	public static final int WPA2_MIXED_PSK = 8;
	public static final int WPA_TKIP_ENT = 9;
	public static final int WPA_AES_ENT = 10;
	public static final int WPA_MIXED_ENT = 11;
	public static final int WPA2_TKIP_ENT = 12;
	public static final int WPA2_AES_ENT = 13;
	public static final int WPA2_MIXED_ENT = 14;
	public static final int IBSS_OPEN = 15;
	public static final int WPS_OPEN = 16;
	public static final int WPS_SECURE = 17;

	/**
	 * The static block below fills this map with each constant's own name. Any new code needs an
	 * entry here as well, or getName reports it as UNKNOWN.
	 */
	public static final SparseArray<String> sNameMap = new SparseArray<String>();
	static {
		sNameMap.put(OPEN, "OPEN");
		sNameMap.put(WEP_PSK, "WEP_PSK");
		sNameMap.put(WEP_SHARED, "WEP_SHARED");
		sNameMap.put(WPA_TKIP_PSK, "WPA_TKIP_PSK");
		sNameMap.put(WPA_AES_PSK, "WPA_AES_PSK");
		sNameMap.put(WPA_MIXED_PSK, "WPA_MIXED_PSK");
		sNameMap.put(WPA2_AES_PSK, "WPA2_AES_PSK");
		sNameMap.put(WPA2_TKIP_PSK, "WPA2_TKIP_PSK");
		sNameMap.put(WPA2_MIXED_PSK, "WPA2_MIXED_PSK");
		sNameMap.put(WPA_TKIP_ENT, "WPA_TKIP_ENT");
		sNameMap.put(WPA_AES_ENT, "WPA_AES_ENT");
		sNameMap.put(WPA_MIXED_ENT, "WPA_MIXED_ENT");
		sNameMap.put(WPA2_TKIP_ENT, "WPA2_TKIP_ENT");
		sNameMap.put(WPA2_AES_ENT, "WPA2_AES_ENT");
		sNameMap.put(WPA2_MIXED_ENT, "WPA2_MIXED_ENT");
		sNameMap.put(IBSS_OPEN, "IBSS_OPEN");
		sNameMap.put(WPS_OPEN, "WPS_OPEN");
		sNameMap.put(WPS_SECURE, "WPS_SECURE");
	}

	public static String getName(@Code int value) {

		// Example: getName(6) returns "WPA2_AES_PSK", while 18 or -1 has no entry and returns the
		// fallback "UNKNOWN".
		return sNameMap.get(value, "UNKNOWN");
	}

	//@formatter:off
	@IntDef( {
		OPEN,
		WEP_PSK,
		WEP_SHARED,
		WPA_TKIP_PSK,
		WPA_AES_PSK,
		WPA_MIXED_PSK,
		WPA2_AES_PSK,
		WPA2_TKIP_PSK,
		WPA2_MIXED_PSK,
		WPA_TKIP_ENT,
		WPA_AES_ENT,
		WPA_MIXED_ENT,
		WPA2_TKIP_ENT,
		WPA2_AES_ENT,
		WPA2_MIXED_ENT,
		IBSS_OPEN,
		WPS_OPEN,
		WPS_SECURE})
	@Retention(RetentionPolicy.SOURCE)
	public @interface Code {}
	//@formatter:on

}
