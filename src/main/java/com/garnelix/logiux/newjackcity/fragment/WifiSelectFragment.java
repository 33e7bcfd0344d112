/*
 * Lists WiFi networks for a device address and forwards the user's choices to a
 * WifiSelectPresenter. The presenter is built from the address and auto-connect flag in the
 * fragment's arguments. It pushes results back through the IWifiSelectView methods, which toggle a
 * scan indicator and add, update or clear rows in a WifiScanListAdapter. Row taps, the "other"
 * entry, swipe-to-refresh and the optional help button all go to the presenter. Help itself is
 * shown by posting a ShowHelpEvent on the app's event bus.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiSelectPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.WifiSelectPresenter;
import com.garnelix.logiux.newjackcity.ui.adapter.WifiScanListAdapter;
import com.garnelix.logiux.newjackcity.view.IWifiSelectView;

import java.util.Locale;

public class WifiSelectFragment extends NJCFragment<IWifiSelectPresenter> implements IWifiSelectView, SwipeRefreshLayout.OnRefreshListener {

    protected static final String ARG_ADDRESS = "address";
    protected static final String ARG_AUTO_CONNECT = "auto_connect";

    @BindView(R.id.indicatorText)
    View mIndicatorText;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;

    @BindView(R.id.wifiListView)
    RecyclerView mWifiListView;

    protected WifiScanListAdapter mWifiAdapter;

    @Override
    protected IWifiSelectPresenter createPresenter() {
        // The address must be present or checkNotNull throws; a missing auto-connect flag reads as
        // false, Bundle.getBoolean's default.
        return new WifiSelectPresenter(
                Preconditions.checkNotNull(getArguments().getString(ARG_ADDRESS)),
                getArguments().getBoolean(ARG_AUTO_CONNECT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_wifi_select, container, false);

        ButterKnife.bind(this, fragmentView);

        // Create and attach the divider in the list view.
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerDecoration.setDrawable(getResources().getDrawable(R.drawable.wifi_list_divider, null));
        mWifiListView.addItemDecoration(dividerDecoration);

        // A new adapter is created with each view, and its listener forwards row taps and the
        // "other" entry to the presenter.
        mWifiAdapter = new WifiScanListAdapter(getContext());
        mWifiAdapter.setOnWifiSelectedListener(new WifiScanListAdapter.OnWifiSelectedListener() {
            @Override
            public void onWifiSelected(WiFi wifi) {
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

        mRefreshLayout.setOnRefreshListener(this);
        // Both spinner colours are transparent, so the swipe gesture shows no visible refresh
        // circle; scan progress appears through showScanIndicator instead.
        mRefreshLayout.setColorSchemeResources(R.color.transparent);
        mRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.transparent);

        return fragmentView;
    }

    @Override
    public void onRefresh() {
        FireLog.i(this, "USER - WiFi list swipe refresh.");
        mPresenter.onRefreshRequested();
        // Refreshing is turned off right away rather than when the scan ends, which leaves any
        // progress display to the presenter.
        mRefreshLayout.setRefreshing(false);
    }

    @Optional
    @OnClick(R.id.toolbar_help)
    void onHelpButtonPressed() {
        FireLog.i(this, "USER - Pressed help button.");

        mPresenter.onHelpPressed();
    }

    @Override
    public void showScanIndicator() {
        FireLog.i(this, "Updating UI: Show activity indicator.");
        // INVISIBLE rather than GONE keeps each view's space reserved, so switching between the
        // text and the progress bar does not reflow the layout.
        mIndicatorText.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideScanIndicator() {
        FireLog.i(this, "Updating UI: Hide activity indicator.");
        mIndicatorText.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public Locale getLocale() {
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; older versions expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        }
        return getResources().getConfiguration().locale;
    }

    @Override
    public void clearWifis() {
        FireLog.i(this, "Updating UI: Clear all wifis.");
        mWifiAdapter.clear();
    }

    @Override
    public void addWifi(WiFi wifi) {
        FireLog.i(this, "Updating UI: Show additional WiFi. SSID %s", wifi.getSSID());
        mWifiAdapter.addItem(wifi);
    }

    @Override
    public void updateWifi(WiFi wifi) {
        FireLog.i(this, "Updating UI: Update WiFi. SSID %s", wifi.getSSID());
        mWifiAdapter.updateItem(wifi);
    }

    @Override
    public void addOrUpdateWiFi(WiFi wiFi) {
        FireLog.i(this, "Updating UI: Update or add WiFi. SSID %s", wiFi.getSSID());
        // Whether the network becomes a new row or replaces an existing one is left to the
        // adapter.
        mWifiAdapter.addOrUpdateItem(wiFi);
    }

    @Override
    public void showHelp(int section) {
        // Whatever subscribes to ShowHelpEvent on the bus shows the help, and section picks which
        // part.
        NJCEventBus.get().post(new ShowHelpEvent(section));
    }

    @Override
    public void showWepNetworkError() {
        // The single OK action only dismisses the dialog.
        AlertDialog alert = AlertFactory.createAlert(getContext(), "", getString(R.string.wifi_select_wifi_list_web_network_error_message), true,
                new Pair<>(getString(R.string.general_ok), (AlertFactory.AlertActionListener) dialogInterface -> dialogInterface.dismiss())
        );
        // Styling runs after show(), once the AlertDialog has created its views, including its
        // buttons.
        alert.show();
        AlertFactory.applyStyle(getContext(), alert);
    }
}
