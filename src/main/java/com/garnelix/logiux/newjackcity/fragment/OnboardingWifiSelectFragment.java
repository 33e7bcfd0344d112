package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;

import com.garnelix.logiux.newjackcity.logging.FireLog;

/**
 * Wi-Fi list of the setup flow. A network the speaker is already connected to can be taken over
 * directly (auto connect), and the screen's own toolbar back button steps back in the flow.
 */
public class OnboardingWifiSelectFragment extends WifiSelectFragment {

    public OnboardingWifiSelectFragment() {
        // Required empty public constructor
    }

    public static OnboardingWifiSelectFragment newInstance(String address) {
        OnboardingWifiSelectFragment fragment = new OnboardingWifiSelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, address);
        args.putBoolean(ARG_AUTO_CONNECT, true);
        fragment.setArguments(args);
        return fragment;
    }

    public void onBackToolbarButtonPressed() {
        FireLog.i(this, "USER - Pressed toolbar back button.");
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }
}
