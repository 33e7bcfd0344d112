/*
 * Declares the speaker-pairing actions, including selecting a discovered speaker and confirming a
 * connection to a known one.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

public interface IPairSpeakerPresenter extends IPresenter {
    /**
     * The only member here that has a result: it returns a boolean to whoever forwards the back
     * press.
     */
    boolean onBackPressed();
    void onConnectToKnownSpeakerConfirmed(IDiscoveryInfo speakerInfo);
    void onContinuePressed();
    void onGoToSettingsPressed();
    void onHelpPressed();
    void onPairPressed();
    void onRetryPressed();
    void onSpeakerSelected(IDiscoveryInfo device);
}
