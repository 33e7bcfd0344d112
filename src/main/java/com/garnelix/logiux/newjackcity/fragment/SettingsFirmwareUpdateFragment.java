/*
 * The settings version of the firmware update screen. The speaker address goes into the arguments
 * bundle, and createPresenter later reads it back to build the presenter.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.presenter.IFirmwareUpdatePresenter;
import com.garnelix.logiux.newjackcity.presenter.SettingsFirmwareUpdatePresenter;

public class SettingsFirmwareUpdateFragment extends FirmwareUpdateFragment {

    public SettingsFirmwareUpdateFragment() {
    }

    public static SettingsFirmwareUpdateFragment newInstance(String address) {
        SettingsFirmwareUpdateFragment fragment = new SettingsFirmwareUpdateFragment();
        Bundle args = new Bundle();
        // checkNotNull throws NullPointerException on a null address, so a bad address fails here
        // and not later when the presenter is built.
        args.putString("address", Preconditions.checkNotNull(address));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IFirmwareUpdatePresenter createPresenter() {
        return new SettingsFirmwareUpdatePresenter(getArguments().getString("address"));
    }
}
