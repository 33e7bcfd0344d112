/*
 * A full-screen dialog that shows the connected speaker's battery, Wi-Fi, Bluetooth and Alexa
 * state. While the dialog is resumed it is registered on the app event bus and posts a
 * RequestSpeakerStatusEvent. Each SpeakerStatusUpdateEvent it receives redraws all four rows
 * through updateSpeakerStatus. The title comes from the arguments bundle. The close listener is
 * passed through newInstance and kept only in a field. Pressing close calls that listener, if one
 * is set, and then dismisses the dialog.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.RequestSpeakerStatusEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerStatusUpdateEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.SpeakerStatus;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.feature.Feature;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeakerStatusDialogFragment extends DialogFragment {

    public static final String TAG = SpeakerStatusDialogFragment.class.getSimpleName();
    /**
     * Bundle key for the title; written in newInstance and read back in onCreateView.
     */
    public static final String ARG_TITLE = "arg_title";


    @BindView(R.id.speakerStatusModalCloseButton) ImageButton mSpeakerStatusModalCloseButton;
    @BindView(R.id.modalTitle) TextView mModalTitle;

    @BindView(R.id.batteryStatusIcon) ImageView mBatteryIcon;
    @BindView(R.id.batteryStatusTitle) TextView mBatteryTitle;
    @BindView(R.id.batteryStatusDescription) TextView mBatteryDescription;

    @BindView(R.id.wifiStatusTitle) TextView mWifiTitle;
    @BindView(R.id.wifiStatusDescription) TextView mWifiDescription;

    @BindView(R.id.bluetoothStatusTitle) TextView mBluetoothTitle;
    @BindView(R.id.bluetoothStatusDescription) TextView mBluetoothDescription;

    @BindView(R.id.alexaStatusTitle) TextView mAlexaTitle;
    @BindView(R.id.alexaStatusDescription) TextView mAlexaDescription;

    /**
     * Not stored in the arguments, so it is null after the system rebuilds the fragment. In that
     * case close only dismisses.
     */
    private View.OnClickListener mCloseClickedListener;

    /**
     * The title is kept in the arguments so it survives recreation, and the listener is set
     * straight on the new instance. Both may be null.
     */
    public static SpeakerStatusDialogFragment newInstance(final String title, final View.OnClickListener closeClickedListener) {
        SpeakerStatusDialogFragment fragment = new SpeakerStatusDialogFragment();

        // Remember parameters during screen rotation
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        fragment.setArguments(arguments);
        fragment.mCloseClickedListener = closeClickedListener;

        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public SpeakerStatusDialogFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the dialog machinery adds the returned view itself.
        View view = inflater.inflate(R.layout.view_speaker_status_modal, container, false);
        ButterKnife.bind(SpeakerStatusDialogFragment.this, view);
        // getArguments() is expected to be non-null, which holds when the fragment is built
        // through newInstance.
        mModalTitle.setText(getArguments().getString(ARG_TITLE));

        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.speaker_control_toggle_dialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is used without a dialog, and then there is no
        // window to size.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.enter_exit_dialog_animation);
        // MATCH_PARENT on both axes makes the dialog window fill the screen instead of wrapping
        // its content.
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked first so that a resume following a pause, or any repeated resume, never
        // registers the fragment twice.
        if (!NJCEventBus.get().isRegistered(this)) {
            NJCEventBus.get().register(this);
        }

        // Posted only after registering, so an update sent in reply can reach this fragment.
        NJCEventBus.get().post(new RequestSpeakerStatusEvent());

    }

    @Override
    public void onPause() {
        super.onPause();

        // The fragment stops receiving status updates while it is not in the resumed state.
        NJCEventBus.get().unregister(this);
    }

    @OnClick (R.id.speakerStatusModalCloseButton)
    public void onClosePressed(){
        FireLog.i(SpeakerStatusDialogFragment.this, "User - Pressed Closed Button.");

        if (mCloseClickedListener != null){
            mCloseClickedListener.onClick(mSpeakerStatusModalCloseButton);
        }

        // dismissAllowingStateLoss avoids an exception when close is tapped after the activity has
        // saved its state.
        this.dismissAllowingStateLoss();
    }

    /**
     * Delivered on the main thread. runOnUiThread then runs the update right away, because the
     * call already comes from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerUpdateEvent(final SpeakerStatusUpdateEvent event) {
        Activity activity = getActivity();
        activity.runOnUiThread(() -> updateSpeakerStatus(event.speakerStatus, event.device));
    }


    /**
     * Each row's title and description turn black when its feature is active and grey when it is
     * not. The description text then follows the same flag.
     */
    public void updateSpeakerStatus(SpeakerStatus speakerStatus, Device device) {

        setColorTextColorState(mBatteryTitle, speakerStatus.isBatteryKnown());
        setColorTextColorState(mBatteryDescription, speakerStatus.isBatteryKnown());

        // With an unknown level the full-battery icon is shown as a neutral image, and the text
        // says the level is unknown.
        if (!speakerStatus.isBatteryKnown()) {
            mBatteryDescription.setText(R.string.speaker_controls_status_tooltip_battery_unknown);
            mBatteryIcon.setImageResource(R.drawable.ic_battery_full);
        }
        else {

            // Icon bands: above 80 is full, 21 to 80 is partial, and 20 or lower is low. For
            // example, level 80 gets the partial icon and level 20 gets the low icon. Each band
            // has a charging variant.
            if (speakerStatus.getBatteryLevel() > 80) {
                mBatteryIcon.setImageResource(speakerStatus.isBatteryCharging() ? R.drawable.ic_battery_full_charging : R.drawable.ic_battery_full);
            }
            else if (speakerStatus.getBatteryLevel() > 20) {
                mBatteryIcon.setImageResource( speakerStatus.isBatteryCharging() ? R.drawable.ic_battery_partial_charging : R.drawable.ic_battery_partial );
            }
            else {
                mBatteryIcon.setImageResource( speakerStatus.isBatteryCharging() ? R.drawable.ic_battery_low_charging : R.drawable.ic_battery_low);
            }

            mBatteryDescription.setText(formatBatteryLevelText(speakerStatus, device));
        }

        // Started only when the chosen drawable is an animation, so its frames actually play.
        if(mBatteryIcon.getDrawable() instanceof AnimationDrawable){
            ((AnimationDrawable)mBatteryIcon.getDrawable()).start();
        }

        setColorTextColorState(mWifiTitle, speakerStatus.isWifiEnabled());
        setColorTextColorState(mWifiDescription, speakerStatus.isWifiEnabled());

        // Wi-Fi that is enabled but has no network name shows the same disconnected text as Wi-Fi
        // that is disabled.
        if (speakerStatus.isWifiEnabled()){

            String description;
            if (speakerStatus.getWifiNetworkName() != null){
                description = getString(R.string.speaker_controls_status_tooltip_wifi_connected_format, speakerStatus.getWifiNetworkName());
            }
            else {
                description = getString(R.string.speaker_controls_status_tooltip_wifi_disconnected);
            }
            mWifiDescription.setText(description);
        }
        else{
            mWifiDescription.setText(R.string.speaker_controls_status_tooltip_wifi_disconnected);
        }

        setColorTextColorState(mBluetoothTitle, speakerStatus.isBluetoothConnected());
        setColorTextColorState(mBluetoothDescription, speakerStatus.isBluetoothConnected());
        if (speakerStatus.isBluetoothConnected()) {
            mBluetoothDescription.setText(R.string.speaker_controls_status_tooltip_bluetooth_connected);
        }
        else {
            mBluetoothDescription.setText(R.string.speaker_controls_status_tooltip_bluetooth_disconnected);
        }

        setColorTextColorState(mAlexaTitle, speakerStatus.isAlexaSignedIn());
        setColorTextColorState(mAlexaDescription, speakerStatus.isAlexaSignedIn());

        if (speakerStatus.isAlexaSignedIn()) {
            mAlexaDescription.setText(R.string.speaker_settings_setting_connections_description_alexa_sign_in);
        }
        else {
            mAlexaDescription.setText(R.string.speaker_settings_setting_connections_description_alexa_sign_out);
        }

    }

    /**
     * Feature 260's version chooses the wording. Version 2 or later gives a percentage, and
     * anything older gives a coarse phrase.
     */
    private String formatBatteryLevelText(SpeakerStatus speakerStatus, Device device) {

        // 260 is the battery feature id
        Feature feature = device.getFeatureMapper().getFeature(260);

        int batteryLevel = speakerStatus.getBatteryLevel();

        if (feature.getVersion() >= 0x2) {
            // Version 2 or later: 20 and above shows the exact level. 10 to 19 is shown as 10, so
            // level 15 reads as 10. Below 10 shows the critical message.
            if (batteryLevel >= 20 ) {
                return getString(R.string.speaker_controls_status_tooltip_battery_level, batteryLevel);
            }
            else if (batteryLevel >= 10 ) {
                return getString(R.string.speaker_controls_status_tooltip_battery_level, 10 );
            }
            else {
                return getString(R.string.speaker_controls_status_tooltip_battery_level_critical);
            }
        }
        else {
            // Older versions use the same 80/20 bands as the icon, each split by charging state.
            // For example, level 50 while charging gives the partial-charging text.
            boolean _chargingStatus = speakerStatus.isBatteryCharging();

            if ( batteryLevel > 80  ) {
                return getString(  _chargingStatus ?
                                         R.string.speaker_controls_status_tooltip_battery_full_charging :
                                         R.string.speaker_controls_status_tooltip_battery_full_charge
                );
            }
            else if ( batteryLevel > 20 ) {
                return getString(  _chargingStatus ?
                                         R.string.speaker_controls_status_tooltip_battery_partial_charging :
                                         R.string.speaker_controls_status_tooltip_battery_partial_charge
                );
            }
            else {
                return getString(  _chargingStatus ?
                                         R.string.speaker_controls_status_tooltip_battery_low_charging :
                                         R.string.speaker_controls_status_tooltip_battery_low_charge
                );
            }

        }


    }

    /**
     * Used for both titles and descriptions. It needs an attached context, because getContext()
     * supplies the colours.
     */
    private void setColorTextColorState(TextView title, boolean enabled) {
        title.setTextColor( enabled ? ContextCompat.getColor(getContext(), R.color.black) :
                                    ContextCompat.getColor(getContext(), R.color.disabled_gray));
    }
}
