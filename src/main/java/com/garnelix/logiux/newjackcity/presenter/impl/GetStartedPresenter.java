/*
 * Routes the first screen's buttons to view navigation: continue and a finished tour lead to
 * onboarding, skip opens developer options, and a finished onboarding leads home.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.SkipOnboardingEvent;
import com.garnelix.logiux.newjackcity.presenter.IGetStartedPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IGetStartedView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GetStartedPresenter extends Presenter<IGetStartedView> implements IGetStartedPresenter{
    public GetStartedPresenter() {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so SkipOnboardingEvent is handled only while
        // the screen is started; unregistering in onStop stops the bus from calling a stopped
        // presenter.
        NJCEventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        NJCEventBus.get().unregister(this);
    }

    @Override
    public void onContinuePressed() {
        mView.showOnboarding();
    }

    @Override
    public void onTakeTourPressed() {
        mView.showTakeTour();
    }

    @Override
    public void onSkipPressed() {
        mView.showDevOptions();
    }

    @Override
    public void onOnboardingSuccess() {
        mView.showHome();
    }

    @Override
    public void onTourSuccess() {
        mView.showOnboarding();
    }

    /**
     * Posted by DevOptionsPresenter when onboarding is skipped; delivered on the main thread
     * because it drives the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkipOnboardingEvent(SkipOnboardingEvent event) {
        mView.showHome();
    }
}
