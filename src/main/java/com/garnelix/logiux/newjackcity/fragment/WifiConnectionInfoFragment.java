/*
 * Shows one saved WiFi network and forwards connect and forget button presses to a
 * WifiConnectionInfoPresenter built from the fragment's arguments. newInstance stores the address
 * and a Parceler-wrapped WiFi in the arguments bundle, and createPresenter reads them back, so
 * instances need to come from newInstance. The presenter drives the screen through the
 * IWifiConnectionInfoView methods, which show or dismiss a progress dialog and disable, enable or
 * hide the buttons.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiConnectionInfoPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.WifiConnectionInfoPresenter;
import com.garnelix.logiux.newjackcity.view.IWifiConnectionInfoView;

import org.parceler.Parcels;

public class WifiConnectionInfoFragment extends NJCFragment<IWifiConnectionInfoPresenter> implements IWifiConnectionInfoView {

    protected static final String ARG_ADDRESS = "address";
    protected static final String ARG_WIFI = "wifi";

    @BindView(R.id.connectButton)
    TextView mConnectButton;

    @BindView(R.id.forgetNetworkButton)
    TextView mForgetButton;

    public static WifiConnectionInfoFragment newInstance(String address, WiFi wiFi) {
        WifiConnectionInfoFragment fragment = new WifiConnectionInfoFragment();
        Bundle arguments = new Bundle();
        // checkNotNull throws NullPointerException for a null address; the WiFi is wrapped without
        // any check.
        arguments.putString(ARG_ADDRESS, Preconditions.checkNotNull(address));
        arguments.putParcelable(ARG_WIFI, Parcels.wrap(wiFi));
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected IWifiConnectionInfoPresenter createPresenter() {
        // Relies on the bundle set in newInstance: a fragment created without arguments gets null
        // from getArguments() and fails here.
        return new WifiConnectionInfoPresenter(
                getArguments().getString(ARG_ADDRESS),
                (WiFi) Parcels.unwrap(getArguments().getParcelable(ARG_WIFI)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_wifi_connection_info, container, false);

        ButterKnife.bind(this, fragmentView);

        return fragmentView;
    }

    @OnClick(R.id.forgetNetworkButton)
    void onForgetNetworkButtonPressed() {
        FireLog.i(this, "USER - Button press: Forget network.");
        mPresenter.onForgetNetworkPressed();
    }

    @OnClick(R.id.connectButton)
    void onConnectButtonPressed() {
        FireLog.i(this, "USER - Button press: Connect to network.");
        mPresenter.onConnectNetworkPressed();
    }

    @Override
    public void showActivityIndicator(String ssid) {
        FireLog.i(this, "Updating UI: Show progress dialog.");
        // Both buttons stay disabled while the dialog is up, so no second connect or forget
        // request can start; hideActivityIndicator re-enables them.
        showProgressDialog(getString(R.string.wifi_connection_info_forgetting_network_xxx, ssid));
        mConnectButton.setEnabled(false);
        mForgetButton.setEnabled(false);
    }

    @Override
    public void hideConnectionOption() {
        FireLog.i(this, "Updating UI: Hide connect option");
        // GONE rather than INVISIBLE, so the button also gives up its layout space; nothing in
        // this class makes it visible again.
        mConnectButton.setVisibility(View.GONE);
    }

    @Override
    public void hideActivityIndicator() {
        FireLog.i(this, "Updating UI: Hide progress dialog.");
        dismissProgressDialog();
        mConnectButton.setEnabled(true);
        mForgetButton.setEnabled(true);
    }
}
