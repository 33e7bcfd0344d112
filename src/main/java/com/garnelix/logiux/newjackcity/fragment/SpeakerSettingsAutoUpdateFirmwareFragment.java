/*
 * Settings screen for a speaker's firmware auto-update switch and its current firmware version.
 * newInstance stores the speaker address in the arguments, and createPresenter hands it to
 * SpeakerSettingsAutoUpdateFirmwarePresenter. User toggles flow to the presenter through
 * onAutoUpdateToggled. The presenter drives the display back through showFirmwareAutoUpdateOn and
 * showCurrentVersion.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerSettingsAutoUpdateFirmwarePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SpeakerSettingsAutoUpdateFirmwarePresenter;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;
import com.garnelix.logiux.newjackcity.view.ISpeakerSettingsAutoUpdateFirmwareView;

public class SpeakerSettingsAutoUpdateFirmwareFragment extends NJCFragment<ISpeakerSettingsAutoUpdateFirmwarePresenter> implements ISpeakerSettingsAutoUpdateFirmwareView {

    /**
     * Arguments key shared by newInstance and createPresenter.
     */
    public static final String ARG_ADDRESS = "address";

    @BindView(R.id.autoUpdateToggle) FormToggleView mAutoUpdateToggle;
    @BindView(R.id.currentVersionText) TextView mCurrentVersionText;


    public SpeakerSettingsAutoUpdateFirmwareFragment() {
    }

    public static SpeakerSettingsAutoUpdateFirmwareFragment newInstance(String address) {
        SpeakerSettingsAutoUpdateFirmwareFragment fragment = new SpeakerSettingsAutoUpdateFirmwareFragment();
        Bundle args = new Bundle();
        // The address is stored without a null check and reaches the presenter unchanged.
        args.putString(ARG_ADDRESS, address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_settings_auto_update, container, false);
        // Binding happens here so the toggle already exists when onViewCreated attaches its
        // listener.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each user toggle is logged as on or off and then forwarded to the presenter with the new
        // state.
        mAutoUpdateToggle.setOnToggledListener(isOn -> {
            FireLog.i(this, "USER - Toggled firmware auto update setting: %s", isOn ? "on" : "off");
            mPresenter.onAutoUpdateToggled(isOn);
        });
    }

    @Override
    protected ISpeakerSettingsAutoUpdateFirmwarePresenter createPresenter() {
        return new SpeakerSettingsAutoUpdateFirmwarePresenter(getArguments().getString(ARG_ADDRESS));
    }

    @Override public void showFirmwareAutoUpdateOn(boolean isOn) {
        // The title switches between the general_on and general_off strings to match isOn, so the
        // text and the toggle state stay in step.
        mAutoUpdateToggle.setCheckedSilent(isOn);
        mAutoUpdateToggle.setTitle(getString(isOn ? R.string.general_on : R.string.general_off));
    }

    @Override public void showCurrentVersion(String version) {
        // The version string is inserted into a format string resource.
        mCurrentVersionText.setText(getString(R.string.speaker_settings_setting_firmware_auto_update_description_auto_update_version, version));
    }


}
