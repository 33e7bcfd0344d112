/*
 * Holds a snapshot of one speaker's reported state as plain fields with getters and setters and no
 * logic of its own: name, colour code, battery, Wi-Fi, Bluetooth and sign-in. The defaults
 * describe a speaker about which nothing is known yet: no name, battery unknown, and everything
 * disconnected, off or signed out.
 */
package com.garnelix.logiux.newjackcity.model;

public class SpeakerStatus {

    private String name = null;
    /**
     * Defaults to 261, which DeviceColourHelper maps to BROOKLYN_GRAPHITE and DeviceType treats as
     * BROOKLYN, the same result an unknown code would give.
     */
    private int color = 261;

    /**
     * A batteryLevel of 0 means nothing unless this flag is true; nothing here ties the two
     * setters together, so check the flag before showing the level.
     */
    private boolean isBatteryKnown = false;
    private int batteryLevel = 0;
    private boolean isBatteryCharging = false;

    /**
     * Connected and enabled are separate flags set independently; no setter makes connected imply
     * enabled.
     */
    private boolean isWifiConnected = false;
    private boolean isWifiEnabled = false;
    /**
     * Null until set; setWifiConnected(false) does not clear it.
     */
    private String wifiNetworkName = null;

    private boolean isBluetoothConnected = false;

    private boolean isAlexaSignedIn = false;

    //region Battery
    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    //endregion

    //region Wifi
    public boolean isWifiConnected() {
        return isWifiConnected;
    }

    public void setWifiConnected(boolean wifiConnected) {
        isWifiConnected = wifiConnected;
    }

    public String getWifiNetworkName() {
        return wifiNetworkName;
    }

    public void setWifiNetworkName(String wifiNetworkName) {
        this.wifiNetworkName = wifiNetworkName;
    }
    //endregion

    //region  Bluetooth
    public boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    public void setBluetoothConnected(boolean bluetoothConnected) {
        isBluetoothConnected = bluetoothConnected;
    }
    //endregion

    //region Alexa
    public boolean isAlexaSignedIn() {
        return isAlexaSignedIn;
    }

    public void setAlexaSignedIn(boolean alexaSignedIn) {
        isAlexaSignedIn = alexaSignedIn;
    }
    //endregion

    //region Charging
    public boolean isBatteryCharging() {
        return isBatteryCharging;
    }

    public void setBatteryCharging(boolean batteryCharging) {
        isBatteryCharging = batteryCharging;
    }
    //endregion

    public boolean isWifiEnabled() {
        return isWifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        isWifiEnabled = wifiEnabled;
    }

    public boolean isBatteryKnown() {
        return isBatteryKnown;
    }

    public void setBatteryKnown(boolean batteryKnown) {
        isBatteryKnown = batteryKnown;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
