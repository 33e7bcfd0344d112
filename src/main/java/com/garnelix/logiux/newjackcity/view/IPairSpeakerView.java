/*
 * Declares the speaker search screen: Bluetooth and location warnings, searching, found and failed
 * states, and a list of GenericDiscoveryInfo results. Two showSpeakerFound overloads exist, one
 * built from resource ids and flags and one from a discovery entry with a connecting flag.
 * Permission and location-service queries return booleans.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

import java.util.List;

public interface IPairSpeakerView extends IView {
	void showBluetoothDisabled(boolean visible);
	void showLocationServicesDisabled(boolean visible);
	void showSearchingSpeakers();
	/**
	 * This overload is built from icon and title resource ids plus battery-icon and enabled flags.
	 */
	void showSpeakerFound(int iconRes, int titleRes, boolean noBatteryIcon, boolean enabled);
	/**
	 * Takes the whole List of discovered speakers at once.
	 */
	void showSpeakersFound(List<GenericDiscoveryInfo> btSpeakersSet);
	void showSpeakerFound(GenericDiscoveryInfo ci, boolean connecting);
	void showSpeakerFailedToConnect();
	void showNoSpeakerFound();
	boolean areBluetoothPermissionsGranted();
	boolean isLocationServicesEnabled();
	void openBluetoothSettings();
	void enableSpeakerList(boolean enabled);
	/**
	 * Takes a Runnable for the implementation to run on its UI thread.
	 */
	void runOnUIThread(Runnable runnable);
	void showDeniedLocationNoSpeakerConnected();
	/**
	 * Takes the IDiscoveryInfo interface type rather than GenericDiscoveryInfo.
	 */
	void showConnectToKnownSpeakerConfirmation(IDiscoveryInfo info);
}
