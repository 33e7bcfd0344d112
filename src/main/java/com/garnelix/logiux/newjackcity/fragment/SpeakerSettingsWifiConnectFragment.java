/*
 * Adapts the shared Wi-Fi connect screen for use inside speaker settings. The factory stores the
 * speaker address and an optional network in the arguments. The overrides hide the screen's own
 * toolbar and help button and drive the host activity's action bar instead. The up arrow is turned
 * off while connecting and back on when the form returns, and a successful connection goes
 * straight to the presenter's finish handling.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.WiFi;

import org.parceler.Parcels;

public class SpeakerSettingsWifiConnectFragment extends WifiConnectFragment {

    public static SpeakerSettingsWifiConnectFragment newInstance(String speakerMacAddress, WiFi wifi) {
        SpeakerSettingsWifiConnectFragment fragment = new SpeakerSettingsWifiConnectFragment();
        Bundle args = new Bundle();
        args.putString("address", speakerMacAddress);
        // The wifi entry is left out when null, so code that reads these arguments must handle a
        // missing key.
        if (wifi != null) {
            args.putParcelable("wifi", Parcels.wrap(wifi));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbar.setVisibility(View.GONE);
        mHelpButton.setVisibility(View.INVISIBLE);

        setHasOptionsMenu(true);
    }

    /**
     * Left empty so that titles pushed to the view never replace the title text set in
     * showConnecting.
     */
    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showConnecting() {
        super.showConnecting();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mHelpButton.setVisibility(View.INVISIBLE);
        // Rebuilds the options menu after the state change. This relies on setHasOptionsMenu
        // having been enabled in onViewCreated.
        getActivity().invalidateOptionsMenu();

        mTitleView.setText(R.string.wifi_select_title);

    }

    @Override
    public void showConnected() {
        // Does not call super, so the base class's connected display is skipped and the flow
        // finishes right away.
        mPresenter.onFinishPressed();

        mHelpButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showForm() {
        super.showForm();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mHelpButton.setVisibility(View.INVISIBLE);
        getActivity().invalidateOptionsMenu();
    }
}
