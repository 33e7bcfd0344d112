/*
 * Reuses the grouping Wi-Fi guide screen for onboarding and changes only the label of the
 * confirmation button, after the parent class has set up the view.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingGroupingWifiGuideFragment extends GroupingWifiGuideFragment {

    @BindView(R.id.gotItButton)
    Button gotItButton;

    public static OnboardingGroupingWifiGuideFragment newInstance() {
        return new OnboardingGroupingWifiGuideFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is set after super.onViewCreated, so it replaces any text the parent assigns to the
        // button.
        gotItButton.setText(R.string.general_got_it);
    }
}
