/*
 * Shows the final onboarding screen and forwards its user actions to a presenter. newInstance
 * packs a required speaker address, a multiple-speakers flag and a discovery info version into the
 * fragment's arguments. onCreateView reads the flag to show or hide the setup-another button and
 * an overlay, and createPresenter reads the address and version to build the presenter. When the
 * view is created it posts an event to fade in a specific background. On back press it posts
 * another event that restores the default background, then defers to the base class.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ChangeBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeInBackgroundEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingSetupDonePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingSetupDonePresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingSetupDoneView;

public class OnboardingSetupDoneFragment extends NJCFragment<IOnboardingSetupDonePresenter> implements IOnboardingSetupDoneView, ISpeakerDisconnectHandler {

    /**
     * Argument keys shared by newInstance, onCreateView and createPresenter. The fragment must be
     * created through newInstance, or getArguments() returns null in those readers.
     */
    public static final String ARG_ADDRESS = "address";
    public static final String ARG_FOUND_MULTIPLE_SPEAKERS = "found_multiple_speakers";
    public static final String ARG_DISCOVERY_INFO_VERSION = "discovery_info_version";

    @BindView(R.id.setupAnotherButton)
    Button mSetupAnotherButton;
    @BindView(R.id.speakerOpacityFilter)
    View mSpeakerOpacityFilter;

    public static OnboardingSetupDoneFragment newInstance(String address, boolean foundMultipleSpeakers, int discoveryInfoVersion) {
        OnboardingSetupDoneFragment fragment = new OnboardingSetupDoneFragment();

        Bundle args = new Bundle();
        // checkNotNull throws at creation time, so a null address never reaches the presenter
        // later.
        args.putString(ARG_ADDRESS, Preconditions.checkNotNull(address));
        args.putBoolean(ARG_FOUND_MULTIPLE_SPEAKERS, foundMultipleSpeakers);
        args.putInt(ARG_DISCOVERY_INFO_VERSION, discoveryInfoVersion);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_done, container, false);
        ButterKnife.bind(this, view);
        // Both views switch together: when foundMultipleSpeakers is true they are VISIBLE,
        // otherwise GONE, which also removes them from layout.
        if (getArguments().getBoolean(ARG_FOUND_MULTIPLE_SPEAKERS)) {
            mSetupAnotherButton.setVisibility(View.VISIBLE);
            mSpeakerOpacityFilter.setVisibility(View.VISIBLE);
        } else {
            mSetupAnotherButton.setVisibility(View.GONE);
            mSpeakerOpacityFilter.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NJCEventBus.get().post(new FadeInBackgroundEvent(R.drawable.megablast_lifestyle_blue_steel_nm));
    }

    @OnClick(R.id.doneButton)
    public void onDoneButtonPressed() {
        FireLog.i(this, "USER - Pressed done button");
        mPresenter.onFinishPressed();
    }

    @OnClick(R.id.setupAnotherButton)
    public void onSetupAnotherButtonClicked() {
        FireLog.i(this, "USER - Clicked setup another speaker button.");
        mPresenter.onSetupAnotherClicked();
    }

    @Override
    public boolean onBackPressed() {
        // The background is reset before super decides whether to consume the back press, so it
        // changes whatever the base class does with navigation.
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        return super.onBackPressed();
    }

    @Override
    protected IOnboardingSetupDonePresenter createPresenter() {
        return new OnboardingSetupDonePresenter(getArguments().getString(ARG_ADDRESS), getArguments().getInt(ARG_DISCOVERY_INFO_VERSION));
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        return mPresenter.canHandleSpeakerDisconnected();
    }
}
