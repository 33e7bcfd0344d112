/*
 * Declares the Alexa intro step: registering with a Context, resuming, sign-in and skip with
 * confirmation, and Amazon login success, cancel or error outcomes.
 */
package com.garnelix.logiux.newjackcity.presenter;

import android.content.Context;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IOnboardingAlexaIntroPresenter extends IPresenter {
    void registerAlexa(Context context);

    void resumeAlexaContext();

    void onSignInPressed();

    void onSkipPressed();

    void onSkipConfirmed();

    void onAmazonLoginSuccess();

    void onAmazonLoginCancel();

    void onAmazonLoginError(Exception ex);
}
