/*
 * Declares the onboarding host. Its Wi-Fi steps are keyed by the paired speaker id and a WiFi, and
 * it also covers pairing, email, Alexa, firmware and help steps. fadeInBackground and
 * fadeOutBackground return the Animation they use, so a caller can act on it, while
 * fadeOutFadeInBackground returns nothing.
 */
package com.garnelix.logiux.newjackcity.view;

import android.view.animation.Animation;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.connection.ConnectionType;

public interface IOnboardingView extends IView {
	void showSelectWifi(String pairedSpeakerId);
	/**
	 * Takes the chosen WiFi along with the paired speaker id; showWifiInfo takes the same pair.
	 */
	void showConnectWifi(String pairedSpeakerId, WiFi wiFi);
	void showConnectOtherWifi(String pairedSpeakerId);
	void showWifiInfo(String pairedSpeakerId, WiFi wiFi);
	void quitSetup();
	void updateConnectionStatus(boolean on);
	/**
	 * Ends onboarding with the speaker id and the ConnectionType in use.
	 */
	void finishOnboarding(String speakerId, ConnectionType connectionType);
	void showPairSpeaker(boolean pairSpeaker);
	void showEmailSetup();
	/**
	 * Takes the speaker user name, whether several speakers were selected, and the device count.
	 */
	void showSetupDone(String speakerUserName, boolean multiSelectionMode, int deviceCount);
	void showWifi5GhzIntro();
	void showAlexaIntro();
	void openBluetoothSettings();
	/**
	 * The duration is an int, and this declaration leaves its unit to the implementation.
	 */
	Animation fadeInBackground(int duration);
	Animation fadeOutBackground();
	void fadeOutFadeInBackground(int duration);
	boolean isDisconnectViewDismissable();
	void showWifi5GhzInstructions();
	void showAllSpeakerModelsHelp();
	void showHelp(int onboardingWifiSsid5ghzToc);
	void showSpeakerModelHelp(String speakerId);
	void showFirmwareUpdate(String speakerId);
	void showBTPairing(String selectedSpeakerId, boolean toContinue);
	void showAlexaReadyAndTryNow();
	void showBTPairingAlert();
	void showBluetoothTroubleshooting();
	void showBluetoothPermissions();
	/**
	 * The only permission check here, returning a boolean.
	 */
	boolean arePermissionsGranted();
}
