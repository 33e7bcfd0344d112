package com.garnelix.logiux.newjackcity.manager;

import com.garnelix.ue.centurion.connection.ConnectionType;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * DeviceRec is used to keep track of a device after you first met it.  You may find the device in
 * range or out of range.  If either, you can query the remote power on state of the device without
 * having to connect to it.
 *
 * @see com.garnelix.logiux.newjackcity.manager.DeviceChronicler
 */
public class DeviceRec {

    /**
     * Address of the device.  Hardwired devices will use the MAC of the wifi module.  Wireless
     * devices will use the MAC of the bluetooth module.
     */
    @JsonProperty("address")
    private String mAddress;

    /**
     * The connection type of the device.
     */
    @JsonProperty("connectionType")
    private ConnectionType mConnectionType;

    /**
     * Name of the device.
     */
    @JsonProperty("name")
    private String mName;

    /**
     * Manufacturer assigned device color.
     */
    @JsonProperty("color")
    private int mColor;

    /**
     * Manufacturer assigned model.
     */
    @JsonProperty("model")
    private int mModel;

    /**
     * The WiFi network name the device is configured to use.
     */
    @JsonProperty("wifiNetworkName")
    private String mWifiNetworkName;

    /**
     * Serial number of the device.
     */
    @JsonProperty("serialNumber")
    private String mSerialNumber;

    /**
     * Firmware version installed on the device.
     */
    @JsonProperty("firmwareVersion")
    private String mFirmwareVersion;

    /**
     * Datestamp for when you first met this device.
     */
    @JsonProperty("addedTime")
    private long mAddedTime;

    /**
     * Does the device support remote power-on.
     */
    @JsonProperty("isRemotePowerOnSupported")
    private boolean mIsRemotePowerOnSupported;

    /**
     * Whether remote power on is currently enabled and it can wake up the device remotely
     */
    @JsonProperty("isRemotePowerOnEnabled")
    private boolean mIsRemotePowerOnEnabled;

    /**
     * Whether special audio feedback associated with this device is currently enabled or not.
     */
    @JsonProperty("isSpeakerSoundsEnabled")
    private boolean mIsSpeakerSoundsEnabled;

    /**
     * Version of the BLE beacon broadcast.
     */
    @JsonProperty("bleBeaconVersion")
    private int mBleBeaconVersion;

    /**
     * Is the device actually connected now.
     */
    @JsonIgnore
    private boolean mConnected;

    public DeviceRec() {
    }
    /**
     * Constructor
     * @param address Address of the device. (Hardwired devices should use MAC of the wifi module
     *                and wireless devices should use the MAC of the bluetooth module)
     * @param connectionType The connection type of the device.
     * @param name Name of the device.
     * @param color Manufacturer assigned device color.
     * @param model Manufacturer assigned model.
     * @param serialNumber Serial number of the device.
     * @param addedTime Datestamp for when you first met this device.
     * @param isRemotePowerOnSupported  Does the device support remote power-on.
     * @param isRemotePowerOnEnabled Whether remote power on is currently enabled and it can wake up the device remotely
     * @param isSpeakerSoundsEnabled Whether special audio feedback associated with this device is currently enabled or not.
     * @param bleBeaconVersion Version of the BLE beacon broadcast.
     */
    public DeviceRec(String address,
                     ConnectionType connectionType,
                     String name,
                     int color,
                     int model,
                     String serialNumber,
                     long addedTime,
                     boolean isRemotePowerOnSupported,
                     boolean isRemotePowerOnEnabled,
                     boolean isSpeakerSoundsEnabled,
                     int bleBeaconVersion) {
        // Values are stored without checks; DeviceChronicler.recordDevice does the null checks on
        // address, type and name. wifiNetworkName and firmwareVersion are not set here and stay
        // null until their setters are called; connectable starts false.
        setAddress(address);
        setConnectionType(connectionType);
        setName(name);
        setColor(color);
        setModel(model);
        setSerialNumber(serialNumber);
        setAddedTime(addedTime);
        setIsRemotePowerOnEnabled(isRemotePowerOnEnabled);
        setIsSpeakerSoundsEnabled(isSpeakerSoundsEnabled);
        setIsRemotePowerOnSupported(isRemotePowerOnSupported);
        setBleBeaconVersion(bleBeaconVersion);
    }

    /**
     * Address of the device.  Hardwired devices will use the MAC of the wifi module.  Wireless
     * devices will use the MAC of the bluetooth module.
     *
     * @return The address of the device.
     */
    public String getAddress() {
        // This value is the key under which DeviceChronicler stores the record.
        return mAddress;
    }

    /**
     * @return The connection type of the device.
     */
    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    /**
     * Name of the device.
     *
     * @return The name of the device.
     */
    public String getName() {
        return mName;
    }

    /**
     * Manufacturer assigned device color.
     *
     * @return The color.
     */
    public int getColor() {
        return mColor;
    }

    /**
     * Manufacturer assigned model.
     *
     * @return The model.
     */
    public int getModel() {
        return mModel;
    }

    /**
     * @return Beacon broadcast version supported by this device.
     */
    public int getBleBeaconVersion() {
        return mBleBeaconVersion;
    }

    /**
     * Flag to indicate if device is connectable or not
     */
    @JsonIgnore
    public boolean isConnectable() {
        // Backed by mConnected, which is never saved, so every record loaded from storage reports
        // false until setConnectable is called. The @JsonIgnore above keeps Jackson from saving
        // this getter as a "connectable" property.
        return mConnected;
    }

    /**
     * The WiFi network name the device is configured to use.
     *
     * @return Name of the wifi network.
     */
    public String getWifiNetworkName() {
        return mWifiNetworkName;
    }

    /**
     * Serial number of the device.
     *
     * @return Serial number of the device.
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * Firmware version installed on the device.
     *
     * @return Firmware version installed on the device.
     */
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * Whether remote power on is currently enabled and the device can be waken up remotely.
     *
     * @return The state of remote power on.
     */
    public boolean getIsRemotePowerOnEnabled() {
        // Jackson derives the name isRemotePowerOnEnabled from this getter, the same name as the
        // field's @JsonProperty, so field and getter map to one JSON property.
        return mIsRemotePowerOnEnabled;
    }

    /**
     * Whether this device supports remote power on or not.
     *
     * @return True if it supports, false otherwise.
     */
    public boolean getIsRemotePowerOnSupported() {
        // Supported and enabled are separate flags; nothing here keeps enabled false when power-on
        // is unsupported.
        return mIsRemotePowerOnSupported;
    }

    /**
     * Whether speaker sounds are enabled for this device or not.
     *
     * @return True if enabled, false otherwise.
     */
    public boolean getIsSpeakerSoundsEnabled() {
        return mIsSpeakerSoundsEnabled;
    }

    /**
     * @param connectable is device currently connected or not
     */
    @JsonIgnore
    public void setConnectable(boolean connectable) {
        mConnected = connectable;
    }

    /**
     * Sets the address of the device.
     *
     * @param address The address of the device.
     */
    public void setAddress(String address) {
        mAddress = address;
    }


    /**
     * Sets the connection type of the device.
     *
     * @param connectionType The connection type of the device.
     */
    public void setConnectionType(ConnectionType connectionType) {
        mConnectionType = connectionType;
    }


    /**
     * Sets the name of the device.
     *
     * @param name The name of the device.
     */
    public void setName(String name) {
        mName = name;
    }


    /**
     * Sets the color of the device.
     *
     * @param color The color of the device.
     */
    public void setColor(int color) {
        mColor = color;
    }


    /**
     * Sets the model of the device.
     *
     * @param model The model of the device.
     */
    public void setModel(int model) {
        mModel = model;
    }


    /**
     * Sets the Wifi network name the device is configured to use.
     *
     * @param wifiNetworkName The Wifi network name the device is configured to use.
     */
    public void setWifiNetworkName(String wifiNetworkName) {
        mWifiNetworkName = wifiNetworkName;
    }


    /**
     * Sets the serial number of the device.
     *
     * @param serialNumber The serial number of the device.
     */
    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }


    /**
     * Sets the firmware version of the device.
     *
     * @param firmwareVersion The firmware version of the device.
     */
    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    /**
     * Returns the time stamp for when this was added.
     *
     * @return The time stamp for when this was added.
     */
    public long getAddedTime() {
        // DeviceChronicler.getLastAddedDeviceRec compares this value to pick the newest record;
        // the unit is whatever callers pass in.
        return mAddedTime;
    }


    /**
     * Sets the time stamp for when this was added.
     *
     * @param addedTime The time stamp for when this was added.
     */
    public void setAddedTime(long addedTime) {
        mAddedTime = addedTime;
    }

    /**
     * Sets remote power-on state of the device.
     *
     * @param isRemotePowerOnEnabled Is remote power on enabled.
     */
    public void setIsRemotePowerOnEnabled(boolean isRemotePowerOnEnabled) {
        mIsRemotePowerOnEnabled = isRemotePowerOnEnabled;
    }

    /**
     * Sets whether the remote power-on is supported or not.
     *
     * @param isRemotePowerOnSupported Is remote power on supported.
     */
    public void setIsRemotePowerOnSupported(boolean isRemotePowerOnSupported) {
        mIsRemotePowerOnSupported = isRemotePowerOnSupported;
    }


    /**
     * Sets whether speaker sounds is enabled or not.
     *
     * @param isSpeakerSoundsEnabled Is Speaker Sounds Enabled.
     */
    public void setIsSpeakerSoundsEnabled(boolean isSpeakerSoundsEnabled) {
        mIsSpeakerSoundsEnabled = isSpeakerSoundsEnabled;
    }

    /**
     * Sets the beacon broadcast version supported by this device.
     *
     * @param bleBeaconVersion The beacon broadcast ver. that's supported by this device.
     */
    public void setBleBeaconVersion(int bleBeaconVersion) {
        mBleBeaconVersion = bleBeaconVersion;
    }
}
