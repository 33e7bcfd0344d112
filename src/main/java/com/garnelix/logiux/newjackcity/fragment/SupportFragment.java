/*
 * Shows a help screen with a fixed list of four support sections in a RecyclerView and an app
 * version label. onCreateView binds the views, fills the section list and an empty subsection map,
 * and passes both to an adapter that sends selections to the presenter. The device model given to
 * newInstance is stored in the arguments and read back in createPresenter. Repeated taps on the
 * version label count down a counter; once it reaches its end, each further tap posts an event
 * that enables developer options.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.DevOptionsEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.SupportSectionItem;
import com.garnelix.logiux.newjackcity.presenter.ISupportPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SupportPresenter;
import com.garnelix.logiux.newjackcity.ui.adapter.SupportOptionsAdapter;
import com.garnelix.logiux.newjackcity.view.ISupportView;

import java.util.ArrayList;
import java.util.HashMap;

public class SupportFragment extends NJCFragment<ISupportPresenter> implements ISupportView {

    private static final String ARG_DEVICE_MODEL = "arg_device_model";

    @BindView(R.id.support_options_list)
    RecyclerView mSupportOptionsView;
    @BindView(R.id.appVersion)
    TextView mAppVersion;
    ArrayList<SupportSectionItem> mSupportSections;
    /**
     * Keyed by Integer. It is always created empty here, so the adapter gets no subsections from
     * this fragment.
     */
    HashMap<Integer, ArrayList<SupportSectionItem>> mSubSections;

    /**
     * Taps left before the unlock event fires. Because it is private, only onAppVersionPressed
     * changes it.
     */
    private int unlockDevOptionsCount = 10;
    /**
     * Zero means no tap has been recorded yet.
     */
    private long mTimeFirstClick = 0;

    public static SupportFragment newInstance(int deviceModel) {
        SupportFragment fragment = new SupportFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DEVICE_MODEL, deviceModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);

        setTitle(getString(R.string.general_help));
        ButterKnife.bind(this, rootView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mSupportOptionsView.setLayoutManager(mLayoutManager);

        populateSupportSectionItems();

        SupportOptionsAdapter adapter = new SupportOptionsAdapter(getContext(), mSupportSections, mSubSections);
        // Forwards whichever section the user picks to the presenter unchanged.
        adapter.setOptionsListener(supportSectionItem -> mPresenter.onOptionSelected(supportSectionItem));
        mSupportOptionsView.setAdapter(adapter);

        // The version shown is a fixed literal formatted into the string resource, not read from
        // the installed package.
        mAppVersion.setText(getContext().getString(R.string.main_menu_item_app_version_format, "2.2.121"));

        return rootView;
    }

    @OnClick(R.id.appVersion)
    public void onAppVersionPressed() {
        FireLog.i(this, "USER - Pressed logo");
        // Worked example: taps 1 to 9 take the counter from 10 down to 1. The tenth tap finds it
        // at 1 and posts DevOptionsEvent(true). Every later tap posts the event again, because the
        // counter stays at 1.
        if (mTimeFirstClick == 0) {
            mTimeFirstClick = System.currentTimeMillis();
            unlockDevOptionsCount--;
        } else {
            if (unlockDevOptionsCount > 1) {
                unlockDevOptionsCount--;
            } else {
                FireLog.i(this, "USER - unlocked dev options.");
                NJCEventBus.get().post(new DevOptionsEvent(true));
            }
        }
    }

    @Override
    public String getTitle(int index) {
        // Treats index as a string resource id, which matches the ids stored in each
        // SupportSectionItem.
        return getString(index);
    }

    private void populateSupportSectionItems() {
        mSupportSections = new ArrayList<>();
        // Each item carries its display text and the resource id of that same text.
        mSupportSections.add(new SupportSectionItem(getString(R.string.support_troubleshooting), R.string.support_troubleshooting));
        mSupportSections.add(new SupportSectionItem(getString(R.string.support_contact_us), R.string.support_contact_us));
        mSupportSections.add(new SupportSectionItem(getString(R.string.support_licenses), R.string.support_licenses));
        mSupportSections.add(new SupportSectionItem(getString(R.string.support_policy), R.string.support_policy));

        mSubSections = new HashMap<>();
    }

    @Override
    protected ISupportPresenter createPresenter() {
        // Relies on the arguments set by newInstance. A fragment created another way has no
        // arguments bundle to read.
        return new SupportPresenter(getArguments().getInt(ARG_DEVICE_MODEL));
    }

    @Override
    public boolean isNavigationMenuSupported() {
        return false;
    }
}
