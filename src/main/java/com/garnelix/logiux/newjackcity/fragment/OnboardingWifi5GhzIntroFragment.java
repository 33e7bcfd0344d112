/*
 * Displays an introductory onboarding screen about 5 GHz Wi-Fi with two buttons, one for
 * instructions and one to continue. Each button passes straight to the matching presenter method.
 * The presenter is built with no arguments, and the layout is inflated and bound with no further
 * setup.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingWifi5GhzIntroPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingWifi5GhzIntroPresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingWifi5GhzIntroView;

public class OnboardingWifi5GhzIntroFragment extends NJCFragment<IOnboardingWifi5GhzIntroPresenter> implements IOnboardingWifi5GhzIntroView {

    public static OnboardingWifi5GhzIntroFragment newInstance() {
        return new OnboardingWifi5GhzIntroFragment();
    }

    // region NJCFragment

    @Override
    protected IOnboardingWifi5GhzIntroPresenter createPresenter() {
        return new OnboardingWifi5GhzIntroPresenter();
    }

    // endregion

    // region Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_5ghz_intro, container, false);
        // Binding here is what attaches the two click handlers below; the fragment keeps no view
        // fields.
        ButterKnife.bind(this, view);
        return view;
    }

    // endregion

    // region OnClickListener
    @OnClick(R.id.instructionsButton)
    public void onInstructionClicker() {
        // The fragment holds no state of its own, so both click handlers simply forward to the
        // presenter.
        mPresenter.onInstructionPressed();
    }

    @OnClick(R.id.continueButton)
    public void onContinueClicker() {
        mPresenter.onContinuePressed();
    }

    // endregion

}
