/*
 * A version of the Bluetooth pairing screen that uses its own presenter and hides the skip action.
 * The skip button is hidden once the view is created, and set invisible again each time the
 * instructions are shown.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.View;

import com.garnelix.logiux.newjackcity.presenter.IBTPairingPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SppOnlyBTPairingPresenter;

public class SppOnlyBTPairingFragment extends BTPairingFragment {

    public static SppOnlyBTPairingFragment newInstance() {
        SppOnlyBTPairingFragment fragment = new SppOnlyBTPairingFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the base class has finished setting up its views first.
        hideSkipButton();
    }

    @Override
    protected IBTPairingPresenter createPresenter() {
        return new SppOnlyBTPairingPresenter();
    }

    @Override
    public void showInstructions() {
        super.showInstructions();
        // Set after super so this is the last visibility applied to the skip button during this
        // call.
        mSkipButton.setVisibility(View.INVISIBLE);
    }
}
