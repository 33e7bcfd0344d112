/*
 * Handles the onboarding name screen. Continue saves the typed, trimmed name and posts
 * OnboardingUsernameFinishedEvent; Skip saves null and posts the same event. In both cases
 * saveUsername sends the value to Prefs and to analytics.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingUsernameFinishedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingUsernamePresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingUsernameView;

public class OnboardingUsernamePresenter extends Presenter<IOnboardingUsernameView> implements IOnboardingUsernamePresenter {

    @Override
    public void onContinuePressed() {
        // mView is used without a null check, so this must run only while a view is attached.
        // Input made only of spaces, such as "  ", trims to empty and shows the invalid-name
        // message instead of saving.
        String username = mView.getTypedUsername().trim();
        if (username.trim().length() > 0) {
            saveUsername(username);
            NJCEventBus.get().post(new OnboardingUsernameFinishedEvent());
        } else {
            mView.showInvalidUsername();
        }
    }

    @Override
    public void onSkipPressed() {
        saveUsername(null);
        NJCEventBus.get().post(new OnboardingUsernameFinishedEvent());
    }

    private void saveUsername(String username) {
        FireLog.i(this, "Saving user's name: %s", username);
        Prefs.get().setOnboaringUsername(username);
        AnalyticsManager.get().registerUsername(username);
    }

}
