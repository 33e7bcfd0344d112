/*
 * Declares the Alexa-ready step's actions: download the Alexa app, toolbar back, and done.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IOnboardingAlexaReadyPresenter extends IPresenter {
    void onDownloadAlexaAppSelected();
    void onToolbarBackPressed();

    void onDonePressed();
}
