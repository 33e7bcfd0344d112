/*
 * Display contract that a presenter drives for the speaker settings screen, covering identity
 * fields, Wi-Fi and connection state, the sounds and power-saving sections, language, firmware,
 * voice sign-in and dialogs. Every member is a push from presenter to view and returns nothing, so
 * the presenter never reads state back through this interface.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.model.AutoSleepValue;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.utils.NJCLocale;

import java.util.ArrayList;

public interface ISpeakerSettingsView extends IView {

    void showSpeakerName(String name);

    void showSpeakerSoundsItem(boolean show);

    void showSpeakerMac(String mac);

    void showSpeakerSerialNumber(String serialNumber);

    void showCurrentWifiNetworkName(String name);

    void showSpeakerConnected(boolean isConnected);

    void enableAutoPowerOff(boolean value);

    void hideAllDialogs();

    void showBTAlert();

    void showWifiNotConnected();

    void showWifiConnecting();

    void showSoundsHeader(boolean isVisible);

    void setSpeakerSoundsState(boolean state);

    void showRemotePowerItem(boolean show);

    void showPowerSavingHeader(boolean isVisible);

    void setRemotePowerOn(boolean isOn);

    void showCantChangeLanguageError(String message);

    void showAlexaSignedIn(boolean isSignedIn);

    void showFirmwareAutoUpdateOn(boolean isAutoUpdateEnabled);

    void showFirmwareNotAvailable();

    void showFirmwareAvailable(String firmwareVersion);

    void showCurrentFirmwareVersion(String currentFirmwareVersion);

    /**
     * Receives the full set of selectable auto power off options; setCurrentAutoPowerOffValue then
     * marks which one of them is active.
     */
    void showAutoPowerOffOptionMinutes(AutoSleepValue[] values);

    void setCurrentAutoPowerOffValue(AutoSleepValue autoSleepValue);

    void showForgetSpeakerConfirmationView();

    void showSpeakerNameChangeDialog(String currentName);

    /**
     * Switches the whole settings list on or off at once, separately from the per-item show and
     * set methods above.
     */
    void enableSettings(boolean isEnabled);

    /**
     * Language flow: the option row shows the current locale as a string, the list offers the
     * locales to pick from, and a confirmation asks before switching to the chosen NJCLocale.
     */
    void showSpeakerLanguageOption(String currentLocale);

    void showSpeakerLanguageLocales(ArrayList<String> locales);

    void showSpeakerLanguageConfirmation(NJCLocale newLocale);

    void showStopGroupingMessage();
}
