package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IGroupingGuidePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.GroupingGuidePresenter;
import com.garnelix.logiux.newjackcity.view.IGroupingGuideView;

/**
 * Tips and tricks for the party-up screen, opened from its "Get started" dialog. Text only; Back
 * returns to the grouping screen.
 */
public class GroupingGuideFragment extends NJCFragment<IGroupingGuidePresenter> implements IGroupingGuideView {

    public GroupingGuideFragment() {
        // Required empty public constructor
    }

    public static GroupingGuideFragment newInstance() {
        return new GroupingGuideFragment();
    }

    @Override
    protected IGroupingGuidePresenter createPresenter() {
        return new GroupingGuidePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the host reads it when the back stack changes.
        setTitle(getString(R.string.party_up_guide_title));
        return inflater.inflate(R.layout.fragment_grouping_guide, container, false);
    }
}
