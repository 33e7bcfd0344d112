/*
 * Reuses the Wi-Fi connect screen for onboarding. newInstance supplies its arguments, and the
 * finish button is relabelled once the parent has built the view.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.WiFi;

import org.parceler.Parcels;

public class OnboardingWifiConnectFragment extends WifiConnectFragment {

    // region Init

    public static OnboardingWifiConnectFragment newInstance(String address, WiFi wifi) {
        OnboardingWifiConnectFragment fragment = new OnboardingWifiConnectFragment();

        Bundle args = new Bundle();
        args.putString("address", address);
        // A null wifi leaves the "wifi" key absent rather than storing a wrapped null, so readers
        // of these arguments must allow for it to be missing.
        if (wifi != null) {
            args.putParcelable("wifi", Parcels.wrap(wifi));
        }
        fragment.setArguments(args);

        return fragment;
    }

    // endregion

    // region Fragment

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFinishButton.setText(R.string.onboarding_wifi_setup_finish);
    }

    // endregion
}
