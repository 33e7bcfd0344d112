/*
 * Declares the single finish action of the onboarding finish screen.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IOnboardingFinishPresenter extends IPresenter {
    void onFinishPressed();
}
