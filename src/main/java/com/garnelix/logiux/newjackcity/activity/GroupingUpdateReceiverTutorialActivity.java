package com.garnelix.logiux.newjackcity.activity;

import android.os.Bundle;
import android.widget.ViewFlipper;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCFragmentActivity;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IGroupingUpdateReceiverPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.GroupingUpdateReceiverPresenter;
import com.garnelix.logiux.newjackcity.view.IGroupingUpdateReceiverView;

/**
 * Two-page tutorial, opened from the grouping screen, for a nearby speaker that needs a firmware
 * update before it can join: page one asks to put that speaker into update mode ("Next"), page
 * two confirms ("Got it"). Close leaves at any time.
 */
public class GroupingUpdateReceiverTutorialActivity extends NJCFragmentActivity<IGroupingUpdateReceiverPresenter> implements IGroupingUpdateReceiverView {

    private ViewFlipper mPages;

    @Override
    protected IGroupingUpdateReceiverPresenter createPresenter() {
        return new GroupingUpdateReceiverPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouping_update_receiver_tutorial);

        mPages = findViewById(R.id.tutorialPages);
        findViewById(R.id.closeButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed close.");
            mPresenter.onClosePressed();
        });
        findViewById(R.id.nextButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed next.");
            mPresenter.onNextPressed();
        });
        findViewById(R.id.gotItButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed got it.");
            mPresenter.onGotItPressed();
        });
    }

    /**
     * Stays on the last page once it is reached.
     */
    @Override
    public void showNextPage() {
        if (mPages.getDisplayedChild() < mPages.getChildCount() - 1) {
            mPages.showNext();
        }
    }

    @Override
    public int getContainerId() {
        return R.id.containerView;
    }
}
