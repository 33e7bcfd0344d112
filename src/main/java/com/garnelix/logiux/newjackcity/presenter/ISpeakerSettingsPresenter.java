/*
 * Declares the speaker settings contract. It covers Alexa, Bluetooth, firmware update and
 * auto-update, Wi-Fi, language, forget, privacy, sounds, naming, remote power and auto power-off
 * actions, plus updateSettings and two feature-availability queries.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.model.AutoSleepValue;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.ue.centurion.utils.NJCLocale;

public interface ISpeakerSettingsPresenter extends IPresenter {
	void onAlexaSignedInSelected();

	void onGoToBluetoothSettingsPressed();

    void onFirmwareAutoUpdateSelected();

	void onFirmwareUpdatePressed();

	void onFirmwareUpdateConfirmed();

    void onWifiSelected();

    /**
     * Language change happens in two steps: this passes the picked position and code, then either
     * onSpeakerLanguageConfirmed with an NJCLocale or the cancel callback follows.
     */
    void onSpeakerLanguageChanged(int position, String languageCode);

    void onSpeakerLanguageConfirmationCanceled();

    void onSpeakerLanguageConfirmed(NJCLocale locale);

    void onForgetSpeakerPressed();

	void onForgetSpeakerConfirmed();

    void onSpeakerPrivacySelected();

	void onSpeakerSoundsToggled(boolean toggled);


	/**
	 * Apart from the two feature queries, this is the only member here that returns a result: a
	 * boolean for the given name.
	 */
	boolean onSpeakerNamed(String name);

	void onSpeakerNameSelected();

	void onRemotePowerToggled(boolean powerOn);

	void onAutoPowerOffChanged(AutoSleepValue powerOffValue);

	void updateSettings();

	void onSnackbarLearnMorePressed();

	boolean isAutoPowerOffFeatureAvailable();

    boolean isEarconsFeatureAvailable();
}
