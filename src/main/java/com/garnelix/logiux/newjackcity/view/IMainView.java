/*
 * Declares the main screen: toolbar, navigation menu, and moves to per-speaker screens that each
 * take a speaker id String. Help, support, privacy and troubleshooting pages are chosen by int
 * resource ids, and two queries report permission state. The speaker menu is filled whole from a
 * DeviceRec list, then individual entries are updated or selected by position.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.view.base.IView;

import java.util.List;

public interface IMainView extends IView {
	void showToolbar(boolean show);
	void showGrouping(String speakerId);
	void showFirmwareUpdate(String speakerId);

	void showFirmwareUpdateFinished(String speakerId);

	void showSpeakerSettings(String speakerId);

	void showSpeakerSettingsAutoFirmwareUpdate(String speakerId);

	void showSpeakerWifiSettings(String speakerId);

	void showSpeakerControls(String speakerId);

	/**
	 * Takes an int resource id rather than a URL string, as do showSupport and showPrivacyPolicy.
	 */
	void showHelp(int helpAntilogUrl);

	void showSupport(int supportUrl);

	void showNavigationMenu(boolean show);

	void showLicenses();

	/**
	 * Replaces the menu with a DeviceRec list; updateSpeakerMenuItems and
	 * showSpeakerSelectedInMenu later address its entries by int position.
	 */
	void setSpeakerMenuItems(List<DeviceRec> deviceRecs);

	void showBluetoothPermissions();

	void toggleNavigationMenu();

	void showAddNewSpeaker();

	void showNewSpeakerFoundDialog(String speakerId);

	void showNameSpeaker(String speakerId);

	void showSpeakerNamingFinished();

	void showSpeakerSelectedInMenu(int pos);

	void updateSpeakerMenuItems(int pos, DeviceRec deviceRec);

	void enableNavigationMenu(boolean enable);

	/**
	 * Takes two int colors, one for the background and one named primary.
	 */
	void updateToolbarColors(int backgroundColor, int primaryColor);

	void updateToolbarTitle(String title);

	/**
	 * One of two permission queries; each returns a boolean, one for BLE and one for location.
	 */
	boolean areBlePermissionsGranted();

	boolean isLocationPermissionGranted();

	void showContactUs();

	void showPrivacyPolicy(int privacyPolicyUrl);

	void showPrivacySettings();

	void showGroupingWifiGuide();

	void showGroupingGuide();

	void showGroupingReceiverFirmwareUpdate(String speakerId);

	void showGroupingAuthGuide();

	void showGroupingFirmwareUpdate(String speakerId);

	void showAllSpeakerModelsHelp();

	void showGroupingBtClassic(String speakerId);

	void showLicensesOption(String title);

	void showManualGroupingGuide();

	void showDevOptions();

	void showAmazonPromoButton(boolean show);

	void showSpotifyInfo();

	void showThingsToAskAlexa(boolean show);

	void showDeezerPromo();

	void showDeezerPromoButton(boolean show);

	void showDeezerPromoFinished();

	/**
	 * Takes the speaker id along with whether that speaker is currently connected.
	 */
	void showAlexaSettings(String speakerId, boolean isConnected);

	void showAmuPromo();

	void showAmuPromoFinished();

	/**
	 * Takes an int source along with the selected speaker id.
	 */
	void showBTPairing(int source, String selectedSpeakerId);

	void openBluetoothSettings();

	void showBluetoothDisabled(boolean visible);

	void showTroubleshooting(int privacyPolicyUrl);
}
