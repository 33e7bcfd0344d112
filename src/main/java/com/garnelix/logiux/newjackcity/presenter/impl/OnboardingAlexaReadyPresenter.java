/*
 * Handles the last Alexa onboarding screen. Done posts AlexaSetupDoneEvent at most once per
 * presenter, toolbar back posts AlexaIntroEvent, and the download option asks the view to open an
 * app by its package name.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaIntroEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaSetupDoneEvent;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingAlexaReadyPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingAlexaReadyView;

/**
 * The type Onboarding alexa ready presenter.
 */
public class OnboardingAlexaReadyPresenter extends Presenter<IOnboardingAlexaReadyView>
        implements IOnboardingAlexaReadyPresenter {

    private boolean isDonePressed = false;

    @Override
    public void onDonePressed() {
        // Without the flag, repeated taps before the screen leaves would post the done event
        // several times.
        if(!isDonePressed) {
            isDonePressed = true;
            NJCEventBus.get().post(new AlexaSetupDoneEvent());
        }
    }

    @Override
    public void onToolbarBackPressed() {
        NJCEventBus.get().post(new AlexaIntroEvent());
    }

    @Override
    public void onDownloadAlexaAppSelected() {
        openAlexaAppInPlayMarket();
    }

    private void openAlexaAppInPlayMarket() {
        if(mView != null) {
            // Does nothing when no view is attached.
            mView.openApp("com.amazon.dee.app");
        }
    }
}
