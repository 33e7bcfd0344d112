package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * The Deezer promo e-mail step, opened from the drawer of the home screen instead of the setup
 * flow. As for the other promo, the step's back button is hidden and Back simply leaves; skip and
 * continue end it as in setup.
 */
public class DeezerPromoEmailFragment extends OnboardingDeezerEmailFragment {

    public DeezerPromoEmailFragment() {
        // Required empty public constructor
    }

    public static DeezerPromoEmailFragment newInstance() {
        return new DeezerPromoEmailFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        // Not consumed: the host pops this screen. The setup flow's back event has no receiver
        // on the home screen.
        return false;
    }
}
