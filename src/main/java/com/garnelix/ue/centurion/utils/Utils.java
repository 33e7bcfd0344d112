package com.garnelix.ue.centurion.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Byte helpers of the speaker protocol: big-endian numbers, nibbles, hex dumps and the SPP frame CRC. */
public class Utils {

	public static String byteArrayToFancyHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		return byteArrayToFancyHexString(data, 0, data.length);
	}

	public static String byteArrayToFancyHexString(byte[] data, int offset, int length) {
		if (data == null) {
			return "null";
		}
		StringBuilder builder = new StringBuilder("[");
		for (int i = offset; i < offset + length && i < data.length; i++) {
			if (i > offset) {
				builder.append(' ');
			}
			builder.append(String.format(Locale.US, "%02X", data[i]));
		}
		return builder.append(']').toString();
	}

	public static byte intToByte(int value) {
		return (byte) value;
	}

	/** Byte {@code index} of {@code value}, 0 being the least significant. */
	public static byte getByteFromInt(int value, int index) {
		return (byte) (value >> (8 * index));
	}

	/** CRC-16/MCRF4XX (init 0xFFFF, reflected polynomial 0x8408, no final xor) of {@code length} bytes. */
	public static int CRC16MCRF4XX(byte[] data, int offset, int length) {
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++) {
			crc ^= data[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
		}
		return crc & 0xFFFF;
	}

	/** Unsigned big-endian 16-bit value. */
	public static int twoBytesToInt(byte high, byte low) {
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}

	/** Big-endian 32-bit value. */
	public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
		return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
	}

	public static int byteToUnsigned(byte value) {
		return value & 0xFF;
	}

	public static int getMostSignificantHalfByte(byte value) {
		return (value >> 4) & 0x0F;
	}

	public static int getLeastSignificantHalfByte(byte value) {
		return value & 0x0F;
	}

	/** True when {@code length} bytes of {@code a} from {@code aOffset} equal those of {@code b} from {@code bOffset}. */
	public static boolean compareByteArraySubSet(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		if (a == null || b == null || aOffset + length > a.length || bOffset + length > b.length) {
			return false;
		}
		for (int i = 0; i < length; i++) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return false;
			}
		}
		return true;
	}

	public static int byteArrayToInt(byte[] data, int offset) {
		return bytesToInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
	}

	public static long byteArrayToLong(byte[] data, int offset) {
		return ((long) byteArrayToInt(data, offset) << 32) | (byteArrayToInt(data, offset + 4) & 0xFFFFFFFFL);
	}

	public static String getISO8601StringForDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
