/*
 * User actions during a firmware update, covering install, skip confirmation, finish, Wi-Fi
 * change, and retry, help or skip after an error. It also has three boolean queries the view asks
 * about back navigation, skipping and disconnects.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * * Defines methods for all Firmware presenters.
 * *
 */

public interface IFirmwareUpdatePresenter extends IPresenter {

    void onInstallUpdatePressed();

    void onSkipUpdateConfirmed();

    void onFinishPressed();

    void onWifiChangePressed();

    void onTryAgainAfterError();

    void onHelpAfterError();

    void onSkipAfterError();

    boolean shouldPreventBackNavigation();

    boolean canSkipOta();

    boolean canHandleSpeakerDisconnected();
}
