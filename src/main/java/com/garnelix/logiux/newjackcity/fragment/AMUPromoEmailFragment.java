package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import com.garnelix.logiux.newjackcity.R;

/**
 * The music-promo e-mail step, opened from the drawer of the home screen instead of the setup
 * flow. The home screen has its own toolbar and Back, so the step's back button is hidden and Back
 * simply leaves; skip and continue end it as in setup.
 */
public class AMUPromoEmailFragment extends OnboardingEmailFragment {

    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.toolbar_skip)
    TextView mSkipButton;
    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;

    public AMUPromoEmailFragment() {
        // Required empty public constructor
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
