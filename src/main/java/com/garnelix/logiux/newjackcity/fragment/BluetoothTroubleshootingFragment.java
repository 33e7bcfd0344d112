/*
 * Shows the pairing tips layout and wires its one button; a presenter is created for the base
 * fragment's lifecycle, but the button does not go through it.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ITroubleshootingPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.TroubleshootingPresenter;
import com.garnelix.logiux.newjackcity.view.ITroubleshootingView;

/**
 * Tips shown when Bluetooth pairing with the speaker timed out during setup. "Try again" returns
 * to the pairing screen underneath.
 */
public class BluetoothTroubleshootingFragment extends NJCFragment<ITroubleshootingPresenter> implements ITroubleshootingView {

    public BluetoothTroubleshootingFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are needed, so the factory only calls the empty constructor.
     */
    public static BluetoothTroubleshootingFragment newInstance() {
        return new BluetoothTroubleshootingFragment();
    }

    @Override
    protected ITroubleshootingPresenter createPresenter() {
        return new TroubleshootingPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bluetooth_troubleshooting, container, false);
        rootView.findViewById(R.id.tryAgainButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed try again.");
            // close() of the base fragment is called directly, without going through the
            // presenter.
            close();
        });
        return rootView;
    }
}
