/*
 * Declares the SPP pairing screen: done pairing, starting and stopping a pairing timeout, and the
 * settings, retry and help actions.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ISecureSPPPresenter extends IPresenter {
    void donePairing();
    void stopPairingTimeout();
    void startPairingTimeout();
    void onGoToSettingsPressed();
    void onRetryPressed();
    void onHelpPressed();
}
