/*
 * Pairing-info screen callbacks: open Bluetooth settings, close itself, or begin speaker setup for
 * a given SSID.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISpeakerPairInfoView extends IView {

    void showBluetoothSettings();

    void closeView();

    void showSpeakerSetup(String ssid);
}
