/*
 * Declares the setup-done step's actions, plus a query on whether it can handle a speaker
 * disconnect.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IOnboardingSetupDonePresenter extends IPresenter {
    boolean canHandleSpeakerDisconnected();
    void onFinishPressed();

    void onSetupAnotherClicked();
}
