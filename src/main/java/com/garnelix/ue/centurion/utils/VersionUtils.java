/*
 * Compares and parses dotted version strings and formats packed int versions as major.minor.build
 * text.
 */
package com.garnelix.ue.centurion.utils;

import com.google.common.base.Preconditions;

import java.util.Locale;

public class VersionUtils {
	/**
	 * Compares numeric parts from left to right. When one string is a prefix of the other, the
	 * longer one is greater, so "1.2" against "1.2.0" gives -1. A null argument gives 0, and a
	 * non-numeric part throws NumberFormatException.
	 */
	public static int compareVersions(String a, String b) {
		if (a == null || b == null) {
			return 0;
		}

		String[] aa = a.split("\\.");
		String[] ab = b.split("\\.");
		for (int i = 0; i < aa.length && i < ab.length; ++i) {
			int va = Integer.parseInt(aa[i]);
			int vb = Integer.parseInt(ab[i]);
			if (va > vb) {
				return 1;
			} else if (va < vb) {
				return -1;
			}
		}

		if (aa.length > ab.length) {
			return 1;
		} else if (aa.length < ab.length) {
			return -1;
		}

		return 0;
	}

	public static int[] parseVersion(String version) {
		String[] components = Preconditions.checkNotNull(version).split("\\.");
		int[] ints = new int[components.length];

		// Exactly three parts are required: "1.2" throws IllegalStateException before any part is
		// parsed.
		if (components.length != 3) {
			throw new IllegalStateException();
		}

		for (int i = 0; i < components.length; i++) {
			ints[i] = Integer.parseInt(components[i]);
		}

		return ints;
	}

	public static int getMajorVersion(int status) {
		// Masking with 0xFF keeps the result within 0 to 255.
		return Utils.getByteFromInt(status, 3) & 0xFF;
	}

	public static int getMinorVersion(int status) {
		return Utils.getByteFromInt(status, 2) & 0xFF;
	}

	public static String versionToString(int version) {
		// Uses Locale.US so the digits are formatted the same way whatever the default locale is.
		return String.format(Locale.US, "%d.%d.%d", getMajorVersion(version), getMinorVersion(version), getBuildNumber(version));
	}

	public static int getBuildNumber(int status) {
		return status & 0x0000FFFF;
	}
}
