/*
 * Holds a six-byte hardware address parsed from text or bytes, in its own copy, and formats it as
 * upper case hex pairs joined by colons. Equality and hash go by the bytes, so "c0-28-8d-00-11-22"
 * equals "C0:28:8D:00:11:22".
 */
package com.garnelix.ue.centurion.utils;

import java.util.Arrays;
import java.util.Locale;

/** A Bluetooth / Wi-Fi hardware address; its text form is upper case "XX:XX:XX:XX:XX:XX". */
public class MAC {
	private static final int LENGTH = 6;
	private final byte[] mBytes;

	public MAC(String address) {
		String[] parts = address.trim().split("[:-]");
		if (parts.length != LENGTH) {
			throw new IllegalArgumentException("Not a MAC address: " + address);
		}
		mBytes = new byte[LENGTH];
		for (int i = 0; i < LENGTH; i++) {
			mBytes[i] = (byte) Integer.parseInt(parts[i], 16);
		}
	}

	public MAC(byte[] bytes) {
		if (bytes == null || bytes.length != LENGTH) {
			throw new IllegalArgumentException("A MAC address has 6 bytes");
		}
		// Cloned so that later writes to the caller's array cannot change this address.
		mBytes = bytes.clone();
	}

	public static MAC buildFromPaydata(byte[] paydata) {
		// Takes the first six bytes; a shorter payload is padded with zero bytes by Arrays.copyOf.
		return new MAC(Arrays.copyOf(paydata, LENGTH));
	}

	public String getAddress() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			if (i > 0) {
				builder.append(':');
			}
			builder.append(String.format(Locale.US, "%02X", mBytes[i]));
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return getAddress();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MAC && Arrays.equals(mBytes, ((MAC) o).mBytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(mBytes);
	}
}
