/*
 * Unpacks a packed status int: byte 3 serves as both progress and major version, byte 2 as minor
 * version, and the low 16 bits as build number.
 */
package com.garnelix.ue.centurion.utils;

public class OTAStatusHelper {
	public static int getProgress(int status) {
		return Utils.getByteFromInt(status, 3);
	}

	public static int getMajorVersion(int status) {
		return Utils.getByteFromInt(status, 3);
	}

	public static int getMinorVersion(int status) {
		return Utils.getByteFromInt(status, 2);
	}

	public static int getBuildNumber(int status) {
		return status & 0x0000FFFF;
	}
}
