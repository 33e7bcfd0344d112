/*
 * Ends onboarding: pressing finish posts OnboardingFinishedEvent on the app bus, with no view
 * calls or state, and leaves navigation to whatever subscribes to that event.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingFinishedEvent;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingFinishPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingFinishView;

/**
 * The type Onboarding finish presenter.
 */
public class OnboardingFinishPresenter extends Presenter<IOnboardingFinishView>
        implements IOnboardingFinishPresenter {

    @Override
    public void onFinishPressed() {
        NJCEventBus.get().post(new OnboardingFinishedEvent());
    }
}
