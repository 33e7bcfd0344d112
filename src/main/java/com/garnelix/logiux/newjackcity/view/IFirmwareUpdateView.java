/*
 * Declares the states of a firmware update screen: checking, up to date, available, downloading,
 * installing with progress, restarting, success and failure. It also declares prompts for
 * skipping, battery charging, Wi-Fi reconnect and back navigation.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.connection.ConnectionType;

public interface IFirmwareUpdateView extends IView {
	void showCheckingForUpdate();
	void showUpToDate();
	void showUpdateSuccessful();
	/**
	 * Takes an int error code; showUpdateFailedAgain takes one in the same form for a repeated
	 * failure.
	 */
	void showUpdateFailed(int errorCode);
	void showUpdateAvailable();
	void showDownloading();
	void showInstalling();
	void showRestarting();

	boolean isOnboardingFlow();

	void showWiFiReconnect();

	/**
	 * Progress arrives as an int, and this declaration fixes no range for it.
	 */
	void showInstallingProgress(int progress);

	void showSkipUpdatePrompt();

	void updateSpeakerColor(int speakerColor);

	void showHelp(int troubleshootingResId);

	/**
	 * Takes the ConnectionType so the finish button text can depend on how the speaker is
	 * connected.
	 */
	void setFinishButtonText(ConnectionType connectionType);

	void showUpdateFailedAgain(int errorCode);

	void showBatteryNeedsToCharge();

	void showBatteryCharging();

	void showBackNavigationAlert();
}
