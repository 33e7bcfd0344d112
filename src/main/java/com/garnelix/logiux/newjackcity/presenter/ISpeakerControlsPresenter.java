/*
 * Declares the speaker controls contract: power, on/off, equalizer, settings, mic, grouping,
 * status and help actions, user volume changes, answers to grouping firmware updates, an EQ
 * analytics hook and a volume-feature query.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ISpeakerControlsPresenter extends IPresenter {
    void onOnOffButtonPressed(boolean isOn, int button);
    void onEqualizerPressed();
    void onSettingsPressed();
    void onGetHelpLinkPressed();
    void onSnackbarLearnMorePressed();
    void onGroupingFwUpdateCanceled();
    void onGroupingFwUpdateConfirmed();
    void onMicPressed();
    void onGroupingPressed();
    void onVolumeChangedByUser(int value);
    void onStatusPressed();
    /**
     * The address this presenter works on is written and read through this setter and getter pair.
     */
    void setDeviceAddress(String address);
    String getDeviceAddress();
    void onMicErrorGetHelpLinkPressed();
    void onPowerPressed();
    void sendEQAnalyticEvent(int value);
    boolean isSetVolumeFeatureSupported();
}
