/*
 * Inflates the grouping tutorial layout and forwards its close and "Get started" buttons to
 * GroupingTutorialPresenter, logging each press first, so the presenter decides what happens next.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.os.Bundle;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCFragmentActivity;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.GroupingTutorialPresenter;
import com.garnelix.logiux.newjackcity.presenter.IGroupingTutorialPresenter;
import com.garnelix.logiux.newjackcity.view.IGroupingTutorialView;

/**
 * "How to party up" tutorial, opened from the grouping screen. Close and "Get started" both return
 * to it.
 */
public class GroupingTutorialActivity extends NJCFragmentActivity<IGroupingTutorialPresenter> implements IGroupingTutorialView {

    @Override
    protected IGroupingTutorialPresenter createPresenter() {
        // The base activity calls this once in onCreate and gives the presenter onViewCreated at
        // the first onStart.
        return new GroupingTutorialPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_tutorial);

        // Both listeners use mPresenter, which super.onCreate has already set, so they must stay
        // after that call.
        findViewById(R.id.closeButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed close.");
            mPresenter.onClosePressed();
        });
        findViewById(R.id.getStartedButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed get started.");
            mPresenter.onGetStartedClicked();
        });
    }

    @Override
    public int getContainerId() {
        // Reported to the fragment-hosting base class as the view that holds this screen's
        // fragments.
        return R.id.containerView;
    }
}
