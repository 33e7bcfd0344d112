/*
 * Shows the Wi-Fi scan list in a dark style for speaker settings, on top of the shared Wi-Fi
 * select screen. The factory turns auto-connect off in the arguments. onCreateView inflates this
 * screen's own layout, binds its views, and adds a dark divider and a dark adapter. The adapter's
 * selection callbacks log the choice and pass it to the presenter, and pull-to-refresh is routed
 * back to this fragment. Scanning is stopped whenever the fragment pauses.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;

import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiSelectPresenter;
import com.garnelix.logiux.newjackcity.ui.adapter.WifiScanListAdapter;
import com.garnelix.logiux.newjackcity.ui.adapter.WifiScanListDarkAdapter;

public class SpeakerSettingsWifiSelectFragment extends WifiSelectFragment {

    public static SpeakerSettingsWifiSelectFragment newInstance(String address) {
        SpeakerSettingsWifiSelectFragment fragment = new SpeakerSettingsWifiSelectFragment();
        Bundle args = new Bundle();
        args.putString("address", address);
        args.putBoolean("auto_connect", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_speaker_settings_wifi_select, container, false);
        // Binding must happen before the list and refresh views are used below, because those
        // fields are null until bound.
        ButterKnife.bind(this, rootView);

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Passing a null theme resolves the drawable without any theme attributes.
        divider.setDrawable((getResources().getDrawable(R.drawable.wifi_list_divider_dark, null)));
        mWifiListView.addItemDecoration(divider);

        mWifiAdapter = new WifiScanListDarkAdapter(getContext());
        mWifiAdapter.setOnWifiSelectedListener(new WifiScanListAdapter.OnWifiSelectedListener() {
            @Override
            public void onWifiSelected(WiFi wifi) {
                // Inside the anonymous listener, this is the listener object, not the fragment, so
                // the log call receives the listener.
                FireLog.i(this, "USER - Item select: WiFi (ID: %d, SSID: %s)", wifi.getAssociationIndex(), wifi.getSSID());
                mPresenter.onWifiSelected(wifi);
            }

            @Override
            public void onOtherSelected() {
                FireLog.i(this, "USER - Selected other");
                mPresenter.onOtherWifiSelected();
            }
        });
        mWifiListView.setAdapter(mWifiAdapter);

        // Refresh gestures are delivered to this fragment's own refresh callback.
        mRefreshLayout.setOnRefreshListener(this);
        // Transparent colors hide the refresh spinner, while the pull gesture still triggers a
        // refresh.
        mRefreshLayout.setColorSchemeResources(R.color.transparent);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.transparent);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super so that no scan keeps going while the screen is not in the foreground.
        mPresenter.stopWifiScan();
    }

}
