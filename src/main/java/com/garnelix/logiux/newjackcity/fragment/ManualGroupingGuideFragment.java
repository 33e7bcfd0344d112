package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IGroupingGuidePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.GroupingGuidePresenter;
import com.garnelix.logiux.newjackcity.view.IGroupingGuideView;

/**
 * Explains grouping for phones that cannot see nearby speakers (the count-only party screen).
 * Subclasses show another guide by giving their own layout and body text; a layout without the
 * body view keeps the text it has.
 */
public class ManualGroupingGuideFragment extends NJCFragment<IGroupingGuidePresenter> implements IGroupingGuideView {

    @Nullable
    @BindView(R.id.guideBody)
    TextView mBodyView;

    public ManualGroupingGuideFragment() {
        // Required empty public constructor
    }

    public static ManualGroupingGuideFragment newInstance() {
        return new ManualGroupingGuideFragment();
    }

    @Override
    protected IGroupingGuidePresenter createPresenter() {
        return new GroupingGuidePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        ButterKnife.bind(this, rootView);

        if (mBodyView != null) {
            mBodyView.setText(getBodyStringResId());
        }
        // Set before the host reads it when the back stack changes.
        setTitle(getString(R.string.party_up_manual_guide_title));

        return rootView;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_manual_grouping_guide;
    }

    protected int getBodyStringResId() {
        return R.string.party_up_manual_guide_body;
    }
}
