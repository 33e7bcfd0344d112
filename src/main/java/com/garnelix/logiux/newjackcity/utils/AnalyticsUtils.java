/*
 * Turns numeric codes and connection types into readable strings for analytics, and records seen
 * model and serial numbers in Prefs. The lookup tables are static HashMaps filled by static
 * initializer blocks when the class loads, so every lookup method works without setup, and each
 * lookup returns UNKNOWN for a key that is not in its table. OTA validation codes use a switch
 * instead of a map, and the sign-in and error texts at the end are plain constants.
 */
package com.garnelix.logiux.newjackcity.utils;

import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.ue.centurion.connection.ConnectionType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AnalyticsUtils {

  public static final String NONE = "none";
  public static final String UNKNOWN = "Unknown";

  public static final String SPP_CONNECTION_NAME = "Bluetooth classic";
  public static final String BLE_CONNECTION_NAME = "BLE";
  public static final String WIFI_CONNECTION_NAME = "WiFi";

  /**
   * Public and mutable, so entries can be added or changed from outside; getConnectionName reads
   * it, and any type other than SPP, BLE or WIFI, including null, yields UNKNOWN.
   */
  public static Map<ConnectionType, String> mConnectionNameMap = new HashMap<>();

  static {
    mConnectionNameMap.put(ConnectionType.SPP, SPP_CONNECTION_NAME);
    mConnectionNameMap.put(ConnectionType.BLE, BLE_CONNECTION_NAME);
    mConnectionNameMap.put(ConnectionType.WIFI, WIFI_CONNECTION_NAME);
  }

  private static final String MANHATTAN_MODEL_NAME = "Manhattan";
  private static final String BROOKLYN_MODEL_NAME = "Brooklyn";

  /**
   * Keyed by model number: getModelName(5) returns "Manhattan", while getModelName(7) finds no key
   * and returns UNKNOWN.
   */
  private static Map<Integer, String> mModelNameMap = new HashMap<>();

  static {
    mModelNameMap.put(5, MANHATTAN_MODEL_NAME);
    mModelNameMap.put(6, BROOKLYN_MODEL_NAME);
  }

  private static final String VOICES_EQ_MODEL_NAME = "Voices";
  private static final String CRAMPED_SPACES_EQ_MODEL_NAME = "Cramped spaces";
  private static final String BASS_JUMP_EQ_MODEL_NAME = "Bass jump";
  private static final String STANDARD_EQ_MODEL_NAME = "Standard";
  private static final String CUSTOM_EQ_MODEL_NAME = "Custom";

  /**
   * Keyed by EQ mode index 0 to 4; getEQModelName(3) gives "Standard" and any index outside that
   * range gives UNKNOWN.
   */
  private static Map<Integer, String> mEQModeNameMap = new HashMap<>();

  static {
    mEQModeNameMap.put(0, VOICES_EQ_MODEL_NAME);
    mEQModeNameMap.put(1, CRAMPED_SPACES_EQ_MODEL_NAME);
    mEQModeNameMap.put(2, BASS_JUMP_EQ_MODEL_NAME);
    mEQModeNameMap.put(3, STANDARD_EQ_MODEL_NAME);
    mEQModeNameMap.put(4, CUSTOM_EQ_MODEL_NAME);
  }

  public static String getConnectionName(ConnectionType connectionType) {
    return mConnectionNameMap.containsKey(connectionType) ? mConnectionNameMap.get(connectionType) : UNKNOWN;
  }

  public static String getModelName(int modelNumber) {
    return mModelNameMap.containsKey(modelNumber) ? mModelNameMap.get(modelNumber) : UNKNOWN;
  }

  /**
   * Reads the stored model set, adds the value only if it is absent, and writes the set back only
   * when it grew, so a duplicate causes no write. The returned set contains the value either way.
   */
  public static Set<String> addModelNumber(String modelNumber) {
    Set<String> modelSet = Prefs.get().getModels();
    if (!modelSet.contains(modelNumber)) {
      modelSet.add(modelNumber);
      Prefs.get().setModels(modelSet);
    }
    return modelSet;
  }

  /**
   * Same read, add-if-absent and write-back pattern as addModelNumber, applied to the stored
   * serial numbers.
   */
  public static Set<String> addSerialNumber(String modelSerial) {
    Set<String> serialSet = Prefs.get().getSerialNumbers();
    if (!serialSet.contains(modelSerial)) {
      serialSet.add(modelSerial);
      Prefs.get().setSerialNumbers(serialSet);
    }
    return serialSet;
  }

  public static String getEQModelName(int eqNumber) {
    return mEQModeNameMap.containsKey(eqNumber) ? mEQModeNameMap.get(eqNumber) : UNKNOWN;
  }

  public static final String INTERNAL_OTA_ERROR = "Internal";
  public static final String FILE_SIZE_MISMATCH_OTA_ERROR = "File size mismatch";
  public static final String MAGIC_STRING_MISMATCH_OTA_ERROR = "Magic string mismatch";
  public static final String OTA_VERSION_MISMATCH_OTA_ERROR = "OTA version mismatch";
  public static final String PLATFORM_MISMATCH_OTA_ERROR = "Platform mismatch";
  public static final String COMPONENT_COUNT_EXCEEDS_MAX_OTA_ERROR = "Component count exceeds max of 8";
  public static final String OTA_HEADER_CRC_CHECK_FAILED_OTA_ERROR = "OTA header CRC check failed";
  public static final String COMPONENT_CRC_CHECK_FAILED_OTA_ERROR = "Component CRC check failed";
  public static final String AUTHENTICATION_FAILED_OTA_ERROR = "Authentication failed";

  /**
   * Codes 1 through 9 each map to one message, for example 6 to the component-count message; 0,
   * negatives and anything above 9 fall to UNKNOWN.
   */
  public static String getOTAValidationFailedMessage(int errorCode) {
    switch (errorCode) {
      case 1:
        return INTERNAL_OTA_ERROR;
      case 2:
        return FILE_SIZE_MISMATCH_OTA_ERROR;
      case 3:
        return MAGIC_STRING_MISMATCH_OTA_ERROR;
      case 4:
        return OTA_VERSION_MISMATCH_OTA_ERROR;
      case 5:
        return PLATFORM_MISMATCH_OTA_ERROR;
      case 6:
        return COMPONENT_COUNT_EXCEEDS_MAX_OTA_ERROR;
      case 7:
        return OTA_HEADER_CRC_CHECK_FAILED_OTA_ERROR;
      case 8:
        return COMPONENT_CRC_CHECK_FAILED_OTA_ERROR;
      case 9:
        return AUTHENTICATION_FAILED_OTA_ERROR;
      default:
        return UNKNOWN;
    }

  }

  /**
   * Sign-in status labels and authorization error texts; no method in this class selects among
   * them, so callers use the constants directly.
   */
  public static final String INCOMPLETE_AMAZON_STATUS = "Incomplete";
  public static final String SIGNED_IN_AMAZON_STATUS = "Signed in";
  public static final String LOGGED_OUT_AMAZON_STATUS = "Logged out";
  public static final String REQUEST_IS_MISSIN_A_REQUIRE_PARAMETER_AMAZON_ERROR = "The request is missing a required parameter";
  public static final String CLIENT_IS_NOT_AUTHORIZED_AMAZON_ERROR = "The client is not authorized";
  public static final String AUTHORIZATION_SERVER_DENIED_AMAZON_ERROR = "The resource owner or authorization server denied this request";
  public static final String REQUEST_SPECIFIED_AN_UNSUPPORTED_RESPONSE_TYPE_AMAZON_ERROR = "The request specified an unsupported response type";
  public static final String CLIENT_REQUESTED_THE_WRONG_SCOPE_AMAZON_ERROR = "The client requested the wrong scope";
  public static final String UNEXPECTED_ERROR = "The authorization server encountered an unexpected error";
  public static final String AUTHORIZATION_SERVER_IS_CURRENTLY_UNAVAILABLE_ERROR = "The authorization server is currently unavailable due to a temporary overload or scheduled maintenance";
  /**
   * Download failure label, kept beside the OTA messages but never returned by
   * getOTAValidationFailedMessage.
   */
  public static final String DOWNLOAD_FAIL_OTA_ERROR = "Download fail";
}
