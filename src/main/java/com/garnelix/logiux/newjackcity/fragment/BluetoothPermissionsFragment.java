/*
 * Inflates the permissions step and forwards its allow, quit-setup and help buttons to the
 * presenter, logging each press first. The presenter decides what each press does; when it asks
 * for help, showHelp turns the request into a ShowHelpEvent on the app event bus, so the help
 * content is shown by whichever screen handles that event rather than by this fragment.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IBluetoothPermissionsPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.BluetoothPermissionsPresenter;
import com.garnelix.logiux.newjackcity.view.IBluetoothPermissionsView;

/**
 * First setup step when the phone has not yet granted the Bluetooth (and location) permissions.
 * The outcome is posted by the presenter; the system's answer reaches it through
 * onRequestPermissionsResult of the base fragment.
 */
public class BluetoothPermissionsFragment extends NJCFragment<IBluetoothPermissionsPresenter> implements IBluetoothPermissionsView {

    public BluetoothPermissionsFragment() {
        // Required empty public constructor
    }

    @Override
    protected IBluetoothPermissionsPresenter createPresenter() {
        // One presenter per fragment instance, created through the base fragment.
        return new BluetoothPermissionsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bluetooth_permissions, container, false);

        // The listeners read mPresenter only when clicked, after the base fragment has created it.
        rootView.findViewById(R.id.allowButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed allow permissions.");
            mPresenter.onAllowPermissions();
        });
        rootView.findViewById(R.id.quitSetupButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed quit setup.");
            mPresenter.onQuitSetup();
        });
        rootView.findViewById(R.id.helpButton).setOnClickListener(v -> {
            FireLog.i(this, "USER - Pressed help.");
            mPresenter.onHelpPressed();
        });

        return rootView;
    }

    @Override
    public void showHelp(int troubleshootingRes) {
        // troubleshootingRes is passed on unchanged as the content the help event carries.
        NJCEventBus.get().post(new ShowHelpEvent(troubleshootingRes));
    }
}
