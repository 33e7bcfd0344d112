/*
 * Turns the presenter's calls into fragment changes: the network list is shown without a back
 * stack entry, while the connect form, the other-network form, the saved-network details and the
 * authorization screen are stacked on it, so Back or popView returns to the list. The result sent
 * back to the caller is set in closeViewWithResult.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.ToolBarActivity;
import com.garnelix.logiux.newjackcity.fragment.AuthorizationFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsWifiConnectFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerSettingsWifiSelectFragment;
import com.garnelix.logiux.newjackcity.fragment.WifiConnectionInfoFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.WifiPresenter;
import com.garnelix.logiux.newjackcity.view.IWifiView;

/**
 * Wi-Fi settings of one speaker, started from the home screen with the speaker address under
 * MainActivity.ARG_INITIAL_ADDRESS. It shows the network list, then the connect form or the saved
 * network's details. It finishes with the presenter's result code (IWifiView.RESULT_*) and the
 * address under the same key; Back from the list finishes with RESULT_WIFI_CANCELLED.
 */
public class SpeakerSettingsWifiActivity extends ToolBarActivity<IWifiPresenter> implements IWifiView {

    @Override
    protected IWifiPresenter createPresenter() {
        // No auto connect here: picking the network the speaker is on shows its details.
        return new WifiPresenter(getIntent().getStringExtra(MainActivity.ARG_INITIAL_ADDRESS), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the toolbar's up arrow; its clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like Back: the top fragment's onBackPressed decides first, then
            // the back stack or the activity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSelectSpeakerWifi(String deviceName) {
        FireLog.i(this, "Show - Speaker wifi select.");
        // The list is placed with showFragment rather than a back-stacked call, so no entry sits
        // below it.
        SpeakerSettingsWifiSelectFragment fragment = SpeakerSettingsWifiSelectFragment.newInstance(deviceName);
        fragment.setTitle(getString(R.string.wifi_select_title));
        showFragment(fragment);
    }

    @Override
    public void closeViewWithResult(@WifiResultCode int resultCode, String address) {
        FireLog.i(this, "Close wifi settings with result %d.", resultCode);
        // The address goes back under the same key it came in with, so the caller reads it with
        // MainActivity.ARG_INITIAL_ADDRESS.
        Intent data = new Intent();
        data.putExtra(MainActivity.ARG_INITIAL_ADDRESS, address);
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void popView() {
        // Pops one entry, for example from the connect form back to the list; with an empty back
        // stack nothing changes.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void showConnectSpeakerWifi(String macAddress, WiFi wifi) {
        FireLog.i(this, "Show - Speaker wifi connect.");
        SpeakerSettingsWifiConnectFragment fragment = SpeakerSettingsWifiConnectFragment.newInstance(macAddress, wifi);
        // wifi must not be null here because its SSID becomes the title; the other-network path
        // passes null and uses a fixed title instead.
        fragment.setTitle(wifi.getSSID());
        showFragmentBackStacked(fragment);
    }

    @Override
    public void showConnectSpeakerOtherWifi(String macAddress) {
        FireLog.i(this, "Show - Speaker other wifi connect.");
        SpeakerSettingsWifiConnectFragment fragment = SpeakerSettingsWifiConnectFragment.newInstance(macAddress, null);
        fragment.setTitle(getString(R.string.wifi_connect_title_other_wifi));
        showFragmentBackStacked(fragment);
    }

    @Override
    public void showAssociatedSpeakerWifi(String device, WiFi wifi) {
        // The same details screen as showWifiConnectionInfo; device is passed on as its MAC
        // address argument.
        showWifiConnectionInfo(device, wifi);
    }

    @Override
    public void showWifiConnectionInfo(String macAddress, WiFi wifi) {
        FireLog.i(this, "Show - Speaker wifi connection info.");
        WifiConnectionInfoFragment fragment = WifiConnectionInfoFragment.newInstance(macAddress, wifi);
        fragment.setTitle(wifi.getSSID());
        showFragmentBackStacked(fragment);
    }

    @Override
    public void showAuthorizationScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AuthorizationFragment");
        // Only one authorization screen at a time.
        if (fragment == null || !fragment.isAdded()) {
            showFragmentBackStacked(AuthorizationFragment.newInstance());
        }
    }

    @Override
    public void closeAuthorizationScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("AuthorizationFragment");
        // popBackStack removes the top entry, so this closes the authorization screen only while
        // it is the topmost back stack entry.
        if (fragment != null && fragment.isAdded()) {
            getSupportFragmentManager().popBackStack();
        }
    }
}
