/*
 * Callbacks for a pairing flow: retry, settings, continue, help, and skip with a confirm step;
 * onBackPressed and canHandleSpeakerDisconnected return booleans the caller acts on.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IBTPairingPresenter extends IPresenter {

    void onRetryPressed();

    void onGoToSettingsPressed();

    void onPairAfterPrompt();

    boolean onBackPressed();

    void onContinuePressed();

    void onHelpPressed();

    void onSkipPressed();

    void onSkipConfirmed();

    boolean canHandleSpeakerDisconnected();

}
