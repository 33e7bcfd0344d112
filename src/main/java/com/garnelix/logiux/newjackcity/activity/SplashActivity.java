/*
 * Shows the splash layout for a fixed delay, then opens either the main screen or the get-started
 * screen and finishes. A splash-shown flag in Prefs is set when the timer fires, and onCreate
 * checks it to go straight on during later launches. The timer is posted in onStart and cancelled
 * in onStop, so leaving the screen stops the pending navigation.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.os.Bundle;
import android.os.Handler;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.BaseActivity;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before moving on, 2000 being two seconds.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 2000;
    private Handler mTimerHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimerHandler = new Handler();
        if (Prefs.get().isSplashShown()) {
            transitToNextActivity(isNeedShowOnboarding());
        } else {
            setContentView(R.layout.activity_splash);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setContentView(R.layout.activity_splash);
        // The flag is written before navigating so the next launch takes the immediate path in
        // onCreate.
        mTimerHandler.postDelayed(() -> {
            Prefs.get().setSplashShown(true);
            transitToNextActivity(isNeedShowOnboarding());
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending callback, so a splash that moved to the background
        // will not navigate on its own later.
        mTimerHandler.removeCallbacksAndMessages(null);
    }

    private boolean isNeedShowOnboarding() {
        // Onboarding is shown when it is forced or not yet done, for example done true and forced
        // false leads to main.
        return Prefs.get().isForceOnboarding() || !Prefs.get().isOnboardingDone();
    }

    void transitToNextActivity(boolean isNeedShowOnboarding) {
        if (!isNeedShowOnboarding) {
            FireLog.i(this, "Show - Main.");
            startActivity(MainActivity.class);
        } else {
            FireLog.i(this, "Add main activity to backstack. Show - Onboarding.");
            startActivity(GetStartedActivity.class);
        }

        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }
}
