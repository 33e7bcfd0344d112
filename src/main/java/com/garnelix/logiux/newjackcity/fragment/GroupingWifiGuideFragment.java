/*
 * Wi-Fi band guide screen: onCreateView inflates the layout, binds the two buttons and sets the
 * title, and each button handler logs the press and then hands it to the presenter.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IGroupingWifiGuidePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.GroupingWifiGuidePresenter;
import com.garnelix.logiux.newjackcity.view.IGroupingWifiGuideView;

/**
 * Explains which Wi-Fi band the speaker can join. "Got it" closes the guide, the link opens the
 * support site.
 */
public class GroupingWifiGuideFragment extends NJCFragment<IGroupingWifiGuidePresenter> implements IGroupingWifiGuideView {

    public GroupingWifiGuideFragment() {
        // Required empty public constructor
    }

    public static GroupingWifiGuideFragment newInstance() {
        return new GroupingWifiGuideFragment();
    }

    @Override
    protected IGroupingWifiGuidePresenter createPresenter() {
        return new GroupingWifiGuidePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grouping_wifi_guide, container, false);
        // Binding connects the @OnClick methods below to the layout's buttons through the
        // generated binding class.
        ButterKnife.bind(this, rootView);
        // Set before the host reads it when the back stack changes.
        setTitle(getString(R.string.grouping_wifi_guide_title));
        return rootView;
    }

    /**
     * Called through the binding's debounced click listener, so a quick double tap reaches the
     * presenter once.
     */
    @OnClick(R.id.gotItButton)
    public void onGotItPressed() {
        FireLog.i(this, "USER - Pressed got it.");
        mPresenter.onGotItPressed();
    }

    @OnClick(R.id.visitSiteButton)
    public void onVisitSitePressed() {
        // The press is logged before it is forwarded, like the other button.
        FireLog.i(this, "USER - Pressed visit site.");
        mPresenter.onVisitSitePressed();
    }
}
