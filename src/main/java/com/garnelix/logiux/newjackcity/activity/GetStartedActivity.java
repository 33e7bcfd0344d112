package com.garnelix.logiux.newjackcity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCFragmentActivity;
import com.garnelix.logiux.newjackcity.fragment.DevOptionsFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IGetStartedPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.GetStartedPresenter;
import com.garnelix.logiux.newjackcity.view.IGetStartedView;

/**
 * Welcome screen of a first run. "Get started" opens speaker setup, "Take the tour" the product
 * tour, and "Skip" the developer options (whose "skip onboarding" goes straight home). A setup or
 * tour that ends with RESULT_OK is reported to the presenter, which moves on.
 */
public class GetStartedActivity extends NJCFragmentActivity<IGetStartedPresenter> implements IGetStartedView {

    private static final int ID_CONTAINER_VIEW = R.id.containerView;
    /**
     * Kept apart from each other; both results come back to onActivityResult.
     */
    private static final int REQUEST_CODE_ONBOARDING = 601;
    private static final int REQUEST_CODE_TOUR = 602;

    @Override
    protected IGetStartedPresenter createPresenter() {
        return new GetStartedPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);

        findViewById(R.id.getStartedButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed get started.");
            mPresenter.onContinuePressed();
        });
        findViewById(R.id.takeTourButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed take the tour.");
            mPresenter.onTakeTourPressed();
        });
        findViewById(R.id.skipButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed skip.");
            mPresenter.onSkipPressed();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_ONBOARDING) {
            mPresenter.onOnboardingSuccess();
        } else if (requestCode == REQUEST_CODE_TOUR) {
            mPresenter.onTourSuccess();
        }
    }

    @Override
    public int getContainerId() {
        return ID_CONTAINER_VIEW;
    }

    /**
     * Home replaces the welcome screen, so Back from home leaves the app.
     */
    @Override
    public void showHome() {
        FireLog.i(this, "Show - Main.");
        startActivity(MainActivity.class);
        finish();
    }

    /**
     * Started for a result: OnboardingActivity reads its calling activity.
     */
    @Override
    public void showOnboarding() {
        FireLog.i(this, "Show - Onboarding.");
        startActivityForResult(OnboardingActivity.class, REQUEST_CODE_ONBOARDING);
    }

    @Override
    public void showDevOptions() {
        FireLog.i(this, "Show - Developer options.");
        DevOptionsFragment fragment = new DevOptionsFragment();
        fragment.setTitle(getString(R.string.dev_options_title));
        showFragmentBackStackedOnce(fragment, ID_CONTAINER_VIEW);
    }

    @Override
    public void showTakeTour() {
        FireLog.i(this, "Show - Tour.");
        startActivityForResult(TourActivity.class, REQUEST_CODE_TOUR);
    }
}
