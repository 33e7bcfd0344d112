/*
 * Callbacks for a start screen: continue, take a tour, skip, and success of the tour or of
 * onboarding.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IGetStartedPresenter extends IPresenter {

    void onContinuePressed();

    void onTakeTourPressed();

    void onSkipPressed();

    void onTourSuccess();

    void onOnboardingSuccess();
}
