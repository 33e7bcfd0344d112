/*
 * Forwards the two buttons of the 5 GHz Wi-Fi intro screen to the event bus, posting an
 * instructions event or a continue event for subscribers to act on. It keeps no state and never
 * touches the view.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.OnWifi5GhzInstructionsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.OnWifi5GhzContinueEvent;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingWifi5GhzIntroPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingWifi5GhzIntroView;

public class OnboardingWifi5GhzIntroPresenter extends Presenter<IOnboardingWifi5GhzIntroView> implements IOnboardingWifi5GhzIntroPresenter {

    @Override
    public void onInstructionPressed() {
        NJCEventBus.get().post(new OnWifi5GhzInstructionsEvent());
    }

    @Override
    public void onContinuePressed() {
       NJCEventBus.get().post(new OnWifi5GhzContinueEvent());
    }
}
