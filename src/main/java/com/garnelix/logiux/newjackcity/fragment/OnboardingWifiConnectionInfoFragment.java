/*
 * Reuses the Wi-Fi connection info screen during onboarding, with its own header text. newInstance
 * requires a non-null address and stores it with the wrapped network under the keys "address" and
 * "wifi". onCreateView inflates the shared connection info layout, binds the views and sets the
 * header title.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.WiFi;

import org.parceler.Parcels;

public class OnboardingWifiConnectionInfoFragment extends WifiConnectionInfoFragment {

    @BindView(R.id.header_title)
    TextView mHeaderView;

    public static OnboardingWifiConnectionInfoFragment newInstance(String address, WiFi wifi) {
        OnboardingWifiConnectionInfoFragment fragment = new OnboardingWifiConnectionInfoFragment();

        Bundle args = new Bundle();
        args.putString("address", Preconditions.checkNotNull(address));
        args.putParcelable("wifi", Parcels.wrap(wifi));
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_connection_info, container, false);
        // Binding must come before setText, because mHeaderView stays null until ButterKnife.bind
        // fills it.
        ButterKnife.bind(this, view);
        mHeaderView.setText(R.string.wifi_connection_info_action_connect_to_network);
        return view;
    }
}
