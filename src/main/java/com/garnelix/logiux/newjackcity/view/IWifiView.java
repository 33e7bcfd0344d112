/*
 * Navigation contract for the speaker Wi-Fi flow: the presenter moves between the select, connect,
 * other-network, associated and info steps, keyed by a MAC address or device, and ends the flow
 * with a result code.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.view.base.IView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IWifiView extends IView {

    void showSelectSpeakerWifi(String deviceName);

    void closeViewWithResult(@WifiResultCode int resultCode, String address);

    void popView();

    void showConnectSpeakerWifi(String macAddress, WiFi wifi);

    void showConnectSpeakerOtherWifi(String macAddress);

    void showAssociatedSpeakerWifi(String device, WiFi wifi);

    void showWifiConnectionInfo(String macAddress, WiFi wifi);

    /**
     * Result codes for closeViewWithResult; WifiResultCode marks int parameters meant to hold one
     * of them, and its SOURCE retention keeps it only in source.
     */
    int RESULT_DEVICE_DISCONNECTED = -1;
    int RESULT_WIFI_CANCELLED = 0;
    int RESULT_WIFI_CONNECTED = 1;
    int RESULT_WIFI_SKIPPED = 2;

    @Retention(RetentionPolicy.SOURCE)
    @interface WifiResultCode {
    }
}
