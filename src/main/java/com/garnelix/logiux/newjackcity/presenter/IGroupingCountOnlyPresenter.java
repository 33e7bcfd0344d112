/*
 * Contract implemented by GroupingCountOnlyPresenter: button, label and seek-bar callbacks for
 * audio mode, speaker swap, balance and volume sync, plus a getter the view uses to read the
 * current audio mode.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.ue.centurion.devicedata.AudioMode;

public interface IGroupingCountOnlyPresenter extends IPresenter {

    void onDoubleUpButtonPressed();

    void onStereoButtonPressed();

    void onSwapSpeakersButtonPressed();

    void onVolumeSyncButtonPressed();

    void onVolumeSyncAnimationEnd();

    void onLeftLabelClicked();

    void onBalanceLabelClicked();

    void onRightLabelClicked();

    void onMainDeviceViewReady();

    /**
     * Takes a 0..255 position; the implementation ignores moves of less than 10 from the last
     * confirmed balance.
     */
    void onBalanceSeekBarChanged(int balance);

    AudioMode getAudioMode();

    void onEndPartyGotItPressed();

    void onLearnMorePressed();
}
