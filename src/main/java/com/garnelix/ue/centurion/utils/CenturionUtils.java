package com.garnelix.ue.centurion.utils;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.device.CenturionFunction;
import com.garnelix.ue.centurion.device.CenturionMessage;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.IFeatureMapper;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

public class CenturionUtils {
	// To verify if phone supports remote power on based on discovery version
	private static final int REMOTE_POWER_SUPPORT_VERSIONl = 2;

	/**
	 * Verify that the received msg is as expected, verify featureID and
	 * funcID&sw. If this is as expected, returns true, otherwise false
	 *
	 * @param msg
	 * @param expectedFeatureId
	 * @param funcId
	 * @return
	 */
	public static boolean checkExpectedMessage(byte[] msg, int expectedFeatureId, int funcId, int swId) {
		Preconditions.checkNotNull(msg);
		// msg[0] holds the feature id and msg[1] packs the function id in its high half-byte and
		// the software id in its low half-byte.
		return msg[0] == expectedFeatureId && checkFunctionAndSWIF(msg[1], funcId, swId);
	}

	public static boolean checkExpectedMessage(byte[] msg, int expectedFeatureId, int funcId) {
		Preconditions.checkNotNull(msg);
		// Only the function id half-byte is compared; the software id in the low half-byte is
		// ignored here.
		return msg[0] == expectedFeatureId &&
			Utils.getMostSignificantHalfByte(msg[1]) == funcId;
	}

	public static boolean checkErrorMessage(byte[] msg, int expectedFeatureId, int funcId, int swId) {
		Preconditions.checkNotNull(msg);
		// An error reply has one more leading byte: 0xFF first, then the feature id, then the
		// function/software byte.
		return msg[0] == (byte) 0xFF && msg[1] == expectedFeatureId && checkFunctionAndSWIF(msg[2], funcId, swId);
	}

	/**
	 * @param functionAndSWID
	 * @param expectedFunctId
	 * @param expectedSwId
	 * @return true if the functionAndSwID is as expected, otherwise false
	 */
	public static boolean checkFunctionAndSWIF(byte functionAndSWID, int expectedFunctId, int expectedSwId) {
		return Utils.getMostSignificantHalfByte(functionAndSWID) == expectedFunctId &&
			Utils.getLeastSignificantHalfByte(functionAndSWID) == expectedSwId;
	}

	/**
	 * Parse paydata from message. This assumes the paydata is after the first 2
	 * bytes (featureID+funcId&swId).
	 *
	 * @param msg
	 * @return
	 */
	public static byte[] exctractPaydataFromMessage(byte[] msg) {
		// The message needs at least 2 bytes. Exactly 2 gives an empty payload; fewer makes the
		// array length negative and throws.
		byte[] ret = new byte[msg.length - 2];
		System.arraycopy(msg, 2, ret, 0, ret.length);
		return ret;
	}

	/**
	 * check if this is the Established Connection Chunk
	 * 
	 * @param message
	 * @param readBytes
	 * @return
	 */
	public static boolean isNopBroadcastMessage(byte[] message, int readBytes) {
		// readBytes must equal the NOP length, so a larger reused buffer is judged by the bytes
		// actually read. Only the first three bytes are compared.
		if (readBytes == CenturionMessage.NOP_MESSAGE.length &&
			message[0] == CenturionMessage.NOP_MESSAGE[0] &&
			message[1] == CenturionMessage.NOP_MESSAGE[1] &&
			message[2] == CenturionMessage.NOP_MESSAGE[2]) {
			return true;
		}
		return false;
	}

	public static boolean isNopBroadcastMessage(byte[] message) {
		return isNopBroadcastMessage(message, message.length);
	}

	/**
	 * To check if the requested function is supported in the current version of
	 * the device. Compares the available version for the Feature and
	 * {@link CenturionFunction} and if the minimum version for the function is
	 * greater than the actual supported feature version we return false as the
	 * function is not supported.
	 *
	 * @param device
	 * @param featureId
	 * @param function
	 * @return
	 */
	public static boolean isFunctionSupported(Device device, int featureId, CenturionFunction function) {
		IFeatureMapper featureMapper = device.getFeatureMapper();
		// An unsupported feature yields false without any version comparison.
		if (featureMapper.isFeatureSupported(featureId)) {
			int featureVersion = featureMapper.getFeature(featureId).getVersion();
			return function.getMinSupportedVersion() <= featureVersion;
		} else {
			return false;
		}
	}

	public static int getFeatureVersion(Device device, int featureId) {
		if (device.isFeatureSupported(featureId)) {
			IFeatureMapper featureMapper = device.getFeatureMapper();
			return featureMapper.getFeature(featureId).getVersion();
		} else {
			// -1 marks an unsupported feature and is below any real feature version.
			return -1;
		}
	}

	public static byte[] getPhoneSecureId(Context context) {
		String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The first 12 hex characters become 6 bytes. This throws if ANDROID_ID is shorter than 12
		// characters or contains a non-hex character.
		return parseHexBinary(id.substring(0, 12));
	}

	private static byte[] parseHexBinary(String s) {
		final int len = s.length();

		// "111" is not a valid hex encoding.
		if (len % 2 != 0)
			throw new IllegalArgumentException("hexBinary needs to be even-length: " + s);

		byte[] out = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			int h = hexToBin(s.charAt(i));
			int l = hexToBin(s.charAt(i + 1));
			if (h == -1 || l == -1)
				throw new IllegalArgumentException("contains illegal character for hexBinary: " + s);

			// For example, "a5" gives 10 * 16 + 5 = 165, which is stored as the signed byte -91.
			out[i / 2] = (byte) (h * 16 + l);
		}

		return out;
	}

	private static int hexToBin(char ch) {
		if ('0' <= ch && ch <= '9')
			return ch - '0';
		if ('A' <= ch && ch <= 'F')
			return ch - 'A' + 10;
		if ('a' <= ch && ch <= 'f')
			return ch - 'a' + 10;
		// -1 marks a non-hex character; the caller rejects the whole string.
		return -1;
	}

	public static boolean isRemotePowerOnSupported(IDiscoveryInfo discoveryInfo) {
		return isRemotePowerOnSupported(discoveryInfo.getVersion());
	}

	public static boolean isRemotePowerOnSupported(int version) {
		return false;
	}
}
