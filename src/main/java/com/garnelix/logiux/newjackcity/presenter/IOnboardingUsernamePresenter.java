/*
 * Declares the username step's two actions: skipping it and continuing.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IOnboardingUsernamePresenter extends IPresenter {
	void onSkipPressed();
	void onContinuePressed();
}
