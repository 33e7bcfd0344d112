/*
 * Declares the speaker controls screen: buttons turned on or off by flags, modal panels toggled by
 * a visible flag, and microphone, power, volume and equalizer states. It also covers tips,
 * tutorials and privacy options, and resolves strings by resource id.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISpeakerControlsView extends IView {
	void showSpeakerControls();

	void showNoSpeakers();

	/**
	 * The flag is named connectionOnButType.
	 */
	void showConnected(boolean connectionOnButType);

	void showStatusModal(boolean updateRecommended);

	void showGroupingFwUpdateDialog();

	void showGroupingButton(boolean enabled);

	void showEqualizerButton(boolean enabled);

	void showPowerButton(boolean enabled);

	void showPoweredOn(boolean inDeepSleep);

	/**
	 * Takes a flag named firstDeviceStart.
	 */
	void showEstablishConnection(boolean firstDeviceStart);


	void showMicrophoneModal(boolean visible);

	void showMicEnabled(boolean isAlexaSupported);

	void showMicMuted(boolean isMute);

	void showMicError();

	void showPowerModal(boolean visible);

	/**
	 * The boolean chooses absolute volume display; showSpeakerVolume then sends the level as an
	 * int.
	 */
	void showVolumeControl(boolean showAbsolute);
	void showSpeakerVolume(int vol);
	void showVolumeNotSupportedMessage();
	void setSpeakerColor(int res);

	void showTitle(String name);
	void showBLENotConnectedSnackbar();
	void showEqualizerModal(boolean visible);

	void showPartyIsOverDialog();

	void showControlsInactive(boolean visible);

	void showDeepSleepMode();

	void showMicTip();

	void hideMicTip();

	/**
	 * Takes the instructions as an int resource id.
	 */
	void showTutorial(int instructions);

	void showPrivacyOptions(int controlsBottomSheetTitle);

	/**
	 * Resolves an int string resource id to its text.
	 */
	String getString(int controlsMicErrorText);
}
