/*
 * Declares the onboarding email step's actions (back, retry, skip, continue, email entered or
 * complete, terms). It adds queries for whether an email was sent and for a Context's Locale.
 */
package com.garnelix.logiux.newjackcity.presenter;

import android.content.Context;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

import java.util.Locale;

public interface IOnboardingEmailPresenter extends IPresenter {
    void onToolbarBackPressed();

    void onRetryPressed();

    void onSkipPressed();

    void onContinuePressed();

    void onEmailEntered();

    void onEmailComplete();

    void onTermsAndConditionsPressed();

    boolean isEmailSent();

    Locale getCurrentLocale(Context context);
}
