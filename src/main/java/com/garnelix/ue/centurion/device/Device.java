package com.garnelix.ue.centurion.device;

import android.support.annotation.Size;

import com.garnelix.ue.centurion.conductor.IConductor;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.devicedata.AlertInfo;
import com.garnelix.ue.centurion.devicedata.AssociationInfo;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;
import com.garnelix.ue.centurion.devicedata.BroadcasterInfo;
import com.garnelix.ue.centurion.devicedata.BroadcasterStatus;
import com.garnelix.ue.centurion.devicedata.ConnectionInfo;
import com.garnelix.ue.centurion.devicedata.ConnectionStatus;
import com.garnelix.ue.centurion.devicedata.EQInfo;
import com.garnelix.ue.centurion.devicedata.FeatureInfo;
import com.garnelix.ue.centurion.devicedata.FileReadData;
import com.garnelix.ue.centurion.devicedata.FileSizeData;
import com.garnelix.ue.centurion.devicedata.HardwareInfo;
import com.garnelix.ue.centurion.devicedata.IPInfo;
import com.garnelix.ue.centurion.devicedata.OTAInfo;
import com.garnelix.ue.centurion.devicedata.ProtocolInfo;
import com.garnelix.ue.centurion.devicedata.ReceiverStatus;
import com.garnelix.ue.centurion.devicedata.TokenInfo;
import com.garnelix.ue.centurion.devicedata.WiFiRegionInfo;
import com.garnelix.ue.centurion.feature.Feature;
import com.garnelix.ue.centurion.utils.MAC;

import java.util.Date;
import java.util.List;

import rx.Observable;

public interface Device {

    /**
     * Highest volume level. setVolumeLevel takes a plain int, so its signature does not enforce
     * this bound.
     */
    int VOLUME_LEVEL_MAX = 31;
    int NAME_MAX_SIZE = 32;
    /**
     * UEID values span the whole int range, so no range check can separate the special values
     * below from real IDs; compare against them explicitly.
     */
    int UEID_MIN = Integer.MIN_VALUE;
    int UEID_MAX = Integer.MAX_VALUE;
    /**
     * -1 and 0 both lie inside UEID_MIN..UEID_MAX.
     */
    int UEID_UNCLAIMED = -1;
    int UEID_INVALID = 0;

    /**
     * Disconnects from the device
     * @return Observable for the async event sequence
     */
    Observable<Device> disconnect();

    /**
     * @return The address of the Device.
     */
    String getAddress();

    /**
     * @return Gets the creation-date of the device object.
     * Note: this may be used to differentiate live and invalid objects.
     */
    Date getCreationDate();

    /**
     * @return The conductor of the Device.
     */
    IConductor getConductor();

    /**
     * @return The connection of the Device.
     */
    IConnection getConnection();

    /**
     * @return The feature mapper of the Device.
     */
    IFeatureMapper getFeatureMapper();

    /**
     * @return MAC address of the Device.
     */
    Observable<MAC> getMAC();

    /**
     * @return Connection information.
     */
    Observable<ConnectionInfo> getConnectionInfo();

    /**
     * @return AP MAC address.
     */
    Observable<MAC> getAPMAC();

    /**
     * @return Bluetooth state.
     */
    Observable<Integer> getBTState();

    /**
     * @return Device Connection status info.
     */
    Observable<ConnectionStatus> getConnectionStatus();

    /**
     * @return Battery status.
     */
    Observable<BatteryStatus> getBatteryStatus();

    /**
     * @return Protocol version information
     */
    Observable<ProtocolInfo> getProtocolVersion();

    /**
     * @return H/W information.
     */
    Observable<HardwareInfo> getHardwareInfo();

    /**
     * @return Broadcaster mode information
     */
    Observable<BroadcasterInfo> getBroadcasterInfo();
    /**
     * @return Broadcaster status information
     */
    Observable<BroadcasterStatus> getBroadcasterStatus();

    /**
     * @return Receiver information
     */
    Observable<ReceiverStatus> getReceiverStatus();

    Observable<Void> startBroadcast(int type);
    Observable<Void> stopBroadcast();

    /**
     * The BroadcasterInfo parameter is named Id; it is the same type getBroadcasterInfo emits.
     */
    Observable<Void> startReceiver(BroadcasterInfo Id, int type);
    Observable<Void> stopReceiver();

    /**
     * @return List of features.
     */
    Observable<List<Feature>> getFeatures(int id);

    Observable<Integer> getReceiverCount();

    /**
     * Assigns a new name to the device.
     */
    Observable<Void> setName(@Size(max = Device.NAME_MAX_SIZE)String name);

    /**
     * @return Device name.
     */
    Observable<String> getName();

    /**
     * @return Default device name. Useful if the user wants to reset the name.
     */
    Observable<String> getDefaultName();

    /**
     * @return Maximum length of a valid device name.
     */
    Observable<String> getMaxNameLength();

    /**
     * @return Firmware revision
     */
    Observable<String> getFirmwareRevision();

    /**
     * @return Current IP address structure.
     */
    Observable<IPInfo> getCurrentIP();

    /**
     * @return Device serial number.
     */
    Observable<String> getSerialNumber();

    /**
     * Forget Wi-Fi.
     */
    Observable<Void> forgetWifi(int unused);

    /**
     * Request device to start Wi-Fi scan.
     */
    Observable<Integer> startWiFiScanning();

    /**
     * Stops the Wi-Fi scan.
     */
    Observable<Void> stopWifiScan();

    /**
     * @return Number of alerts set.
     */
    Observable<Integer> getAlertCount();

    /**
     * @return Number of supported features.
     */
    Observable<Integer> getFeatureCount();

    /***
     * @return true if the specified featureID is supported
     */
    boolean isFeatureSupported(int featureID);

    /**
     * @return Feature information.
     */
    Observable<FeatureInfo> getFeature(int feature);

    /**
     * @return Information about the alert at the given index
     */
    Observable<AlertInfo> getAlertInfo(int index);

    /**
     * delete a alert by its ID
     *
     * @param alertID ID of the alert to be deleted
     */
    Observable<Void> deleteAlert(String alertID);

    /**
     * set an alert for a particular date
     */
    Observable<Void> setAlert(int type,int audioType, String alertID, Date date);


    /**
     * Set the authentication of the speaker
     */
    Observable<Void> setAuthentication(int privacy, String password);

    /**
     * Sets the Wi-Fi region.
     * @param areaId area where the device is being used
     */
    Observable<Void> setWiFiRegion(int areaId);

    /**
     * Retrieve the currently stored region
     */
    Observable<WiFiRegionInfo> getWiFiRegion();

    /**
     * Associate the speaker to a Wi-Fi network.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> associateWiFi(int ssidType);

    /**
     * Associate the speaker to a Wi-Fi network.
     *
     * @param ssid AP SSID
     * @return Observable for the async event sequence
     */
    Observable<Void> associateWiFi(int ssidType, String ssid);

    /**
     * Associate the speaker to a Wi-Fi network.
     *
     * @param ssid       AP SSID
     * @return Observable for the async event sequence
     */
    Observable<Void> associateWiFi(int ssidType, String ssid, int authToken, @Size(max = Device.NAME_MAX_SIZE) byte[] password);

    /**
     * get the trigger word language
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getTriggerWordLanguage();

    /**
     * get the number of associated access points
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getAssociatedCount();

    /**
     * disable OTA updates
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> disableOTA();

    /**
     * start an OTA update check
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> initiateOTACheck();

    /**
     * get the OTA information
     *
     * @return Observable for the async event sequence
     */
    Observable<OTAInfo> getOTAInfo();

    /**
     * get a associated AP of a particular index
     *
     * @param index index of the associates AP to get
     * @return Observable for the async event sequence
     */
    Observable<AssociationInfo> getAssociatedInfo(int index);

    /**
     * install the OTA update
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> installOTA();

    /**
     * start a Voice Assistant session
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> startVoiceAssistantSession();

    /**
     * stop a Voice Assistant session
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> stopVoiceAssistantSession();

    /**
     * get the audio stream data
     *
     * @return Observable for the async event sequence
     */
    Observable<TokenInfo> getAudioStreamData();

    /**
     * get the avs device id
     *
     * @return Observable for the async event sequence
     */
    Observable<String> getAVSID();

    /**
     * Enable Disable BLE Remote.
     */
    Observable<Void> setBLERemoteOn(boolean enable);

    /**
     * @return Whether the BLE Remote is enabled.
     */
    Observable<Boolean> getBLERemoteOn();

    /**
     * get the avs Refresh Token
     *
     * @return Observable for the async event sequence
     */
    Observable<String> getAVSRefreshToken();

    /**
     * get the avs client state
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getAVSClientState();

    /**
     * set to current AVS session's audio data status
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setAudioStreamData(String status, int length);

    /**
     * set the avs refresh token.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setAVSRefreshToken(String refreshToken);

    /**
     * Erase the client id
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> eraseClientId();

    /**
     * set the trigger word language
     *
     * @param locale AVS Locale
     * @return Observable for the async event sequence
     */
    Observable<Void> setTriggerWordLanguage(int locale);

    /**
     * set the avs language and country it is locale
     *
     * @param locale AVS Locale
     * @return Observable for the async event sequence
     */
    Observable<Void> setAVSLocale(int locale);

    /**
     * get the avs language and country it is locale
     *
     * @return locale AVS Locale
     */
    Observable<Integer> getAVSLocale();

    /**
     * set the avs id.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setAVSID(String avsId);

    /**
     * Set upload mode for reporting.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setUploadMode(int mode);

    /**
     * Get Earcon state.
     *
     * @return Observable for the async event sequence
     */
    Observable<Boolean> getEarconState();


    /**
     * Set Earcon mode.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setEarcon(boolean state);

    /**
     * Set log debugging host.
     *
     * @param host url for the log host
     * @return Observable for the async event sequence
     */
    Observable<Void> setCrashLogHost(String host);

    /**
     * Logout from ALexa cloud
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> logoutAVS();

    /**
     * Triggers a Voice Command instance
     */
    Observable<Void> triggerVoiceCommand();

    /**
     * enable or disable voice commands.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setVoiceCommand(boolean voiceInput);

    /**
     * Set the triggerword listener for local voice transcript
     */
    Observable<Void> setVoiceCommandListen(boolean voiceInputListen);

    /**
     * send the setOTA Server hostname
     *
     * @param hostname ota host name
     * @return Observable for the async event sequence
     */
    Observable<Void> setOTAServerHostname(String hostname);

    /**
     * get the power state information
     *
     * @return Observable for the async event sequence
     */
    Observable<Boolean> getPowerState();

    /**
     * get the language
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getLanguage();

    /**
     * get the automatic firmware upgrade information
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getOTAInstallMode();

    /**
     * set the automatic firmware upgrade information
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setOTAInstallMode(int mode);

    /**
     * set the audio mode
     */
    Observable<Void> setAudioMode(int stereoMode);

    /**
     * get the eq parameters
     *
     * @return Observable for the async event sequence
     */
    Observable<EQInfo> getEQ();

    /**
     * set the eq parameters
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setEQ(int band1, int band2, int band3, int band4, int band5, int band6);

    /**
     * Get the voice assistant mode on the speaker
     */
    Observable<Integer> getVoiceAssistantMode();

    /**
     * Set the voice assistant mode on the speaker
     */
    Observable<Void> setVoiceAssistantMode(int enable);

    /**
     * power off the speaker.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> powerOffSpeaker(byte[] source);

    /**
     * reset the volume.
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> resetVolume();

    /**
     * get the Auto Sleep Time info
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getAutoSleepTime();

    /**
     * set the Auto Sleep Time info
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setAutoSleepTime(int sleepTime);

    /**
     * set the language
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setLanguage(int language);

    /**
     * set the stereo balance
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setStereoBalance(byte balance);

    /**
     * discover the supported features
     *
     * @return Observable for the async event sequence
     */
    Observable<IFeatureMapper> discoverFeatures();

    /**
     * get the volume level
     *
     * @return Observable for the async event sequence
     */
    Observable<Integer> getVolumeLevel();

    /**
     * set the volume level
     *
     * @param volumeLevel Volume level to be set
     *                    @return Observable for the async event sequence
     */
    Observable<Void> setVolumeLevel(int volumeLevel);

    /**
     * make the device discoverable
     *
     * @return Observable for the async event sequence
     */
    Observable<Void> setDeviceDiscoverable();

    /**
     * open a file in audio chip.
     *
     * @param handle file handle.
     * @param mode   File Access.
     * @return Observable for the async event sequence
     */
    Observable<Void> fileOpen(int handle, int mode);

    /**
     * get the size of a file
     *
     * @param handle file handle.
     * @return Observable for the async event sequence
     */
    Observable<FileSizeData> fileSize(int handle);

    /**
     * Read file data from audio chip.
     *
     * @param offset read offset.
     * @param length number of bytes to read.
     * @return Observable for the async event sequence
     */
    Observable<FileReadData> fileRead(int offset, int length);

    /**
     * Write file data to audio chip.
     *
     * @param offset write offset.
     * @param length number of bytes to write.
     * @param data data.
     * @return Observable for the async event sequence
     */
    Observable<Void> fileWrite(int offset, int length, byte[] data);

    /**
     * Erase file data from audio chip.
     *
     * @param handle file handle.
     * @return Observable for the async event sequence
     */
    Observable<Void> fileErase(int handle);

    /**
     * close file data from audio chip.
     *
     * @param handle file handle.
     * @return Observable for the async event sequence
     */
    Observable<Void> fileClose(int handle);

    /**
     * @return Observable that when subscribed to will set the far field state.
     */
    Observable<Void> setFarFieldState(@FarFiledStateFlags.Code int state);

    /**
     * Returns the far field state.
     *
     * @return Observable
     */
    Observable<Integer> getFarFieldState();

    /**
     * This name is capitalised, unlike the other members, so callers must use it exactly as
     * written.
     */
    Observable<Integer> GetLanguageCapability();
}
