/*
 * Shows and edits the settings of one speaker, picked by the address stored in the fragment's
 * arguments, as the passive view of an ISpeakerSettingsPresenter. newInstance stores the address
 * and createPresenter reads it back to build the presenter. onCreateView binds the form rows, and
 * onViewCreated then attaches listeners that log each user action and pass it to the presenter.
 * The presenter answers through the show, set and enable methods, which only update rows, alerts
 * and dialogs. The two firmware dialog fields are the only state kept between calls, so a new
 * firmware dialog can replace one still on screen.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.NJCDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.AutoSleepValue;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerSettingsPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SpeakerSettingsPresenter;
import com.garnelix.logiux.newjackcity.ui.FormActionLinkView;
import com.garnelix.logiux.newjackcity.ui.FormActionView;
import com.garnelix.logiux.newjackcity.ui.FormHeaderView;
import com.garnelix.logiux.newjackcity.ui.FormInfoView;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;
import com.garnelix.logiux.newjackcity.view.ISpeakerSettingsView;
import com.garnelix.ue.centurion.utils.NJCLocale;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSettingsFragment extends NJCFragment<ISpeakerSettingsPresenter>
        implements ISpeakerSettingsView {

    /**
     * Bundle key written by newInstance and read by createPresenter; both must use this same key
     * or the presenter gets a null address.
     */
    public static final String ARG_ADDRESS = "address";

    @BindView(R.id.speakerNameAction)
    public FormActionView mNameAction;

    @BindView(R.id.wifiAction)
    public FormActionView mWifiAction;

    @BindView(R.id.alexaSignInSignOutAction)
    public FormActionView mAlexaSignInSignOutAction;

    @BindView(R.id.autoPowerOffSelector)
    public FormSelectorView mAutoPowerSelector;

    @BindView(R.id.speakerLanguageSelector)
    public FormSelectorView mSpeakerLanguageSelector;

    @BindView(R.id.firmwareVersionAction)
    public FormActionLinkView mFirmwareVersionAction;

    @BindView(R.id.remotePowerToggle)
    public FormToggleView mRemotePowerToggle;

    @BindView(R.id.speakerSoundToggle)
    public FormToggleView mSpeakerSoundsToggle;

    @BindView(R.id.speakerMacInfoView)
    public FormActionView mSpeakerMacInfoView;

    @BindView(R.id.speakerSerialNumberInfoView)
    public FormActionView mSpeakerSerialNumberInfoView;

    @BindView(R.id.speakerNotConnectedAlert)
    public LinearLayout mSpeakerNotConnectedAlert;

    @BindView(R.id.privacyAction)
    public FormInfoView mPrivacyAction;

    @BindView(R.id.soundsHeader)
    public FormHeaderView mSoundsHeader;

    @BindView(R.id.firmwareAutoUpdateAction)
    public FormActionView mFirmwareAutoUpdateAction;

    @BindView(R.id.powerSavingsHeader)
    public FormHeaderView mPowerSavingsHeader;

    /**
     * Made visible with enableSettings(false) and hidden with enableSettings(true), the reverse of
     * the form rows.
     */
    @BindView(R.id.touchLayout)
    public ViewGroup mTouchLayout;

    @BindView(R.id.settingsLayout)
    public LinearLayout mSettingsLayout;


    /**
     * Kept so a second firmware offer dismisses the first one, and so hideAllDialogs can close it.
     */
    private NJCDialogFragment mFirmwareAvailableDialog;

    /**
     * Kept so showFirmwareNotAvailable can dismiss a previous copy that is still visible before
     * showing a new one.
     */
    private NJCDialogFragment mFirmwareNotAvailableDialog;

    /**
     * Preconditions.checkNotNull throws NullPointerException right here for a null address,
     * instead of the failure showing up later when the presenter is built.
     */
    public static SpeakerSettingsFragment newInstance(String address) {
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, Preconditions.checkNotNull(address));
        SpeakerSettingsFragment fragment = new SpeakerSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ISpeakerSettingsPresenter createPresenter() {
        // Reads the address stored by newInstance; an instance created any other way has no
        // arguments, so getArguments() would be null.
        String address = getArguments().getString(ARG_ADDRESS);
        return new SpeakerSettingsPresenter(address);
    }

    @Override
    public boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into the host's options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_speaker_settings, container, false);
        // Fills every @BindView field and wires the @OnClick methods to this view tree; it must
        // come before any field use.
        ButterKnife.bind(this, rootView);
        FireLog.i(this, "onCreateView");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each listener below only logs the action and delegates to the presenter; the fragment
        // changes no state of its own.
        mNameAction.setOnSelectedListener(() -> {
            FireLog.i(this, "USER - Selected speaker name change action.");
            mPresenter.onSpeakerNameSelected();
        });

        mWifiAction.setOnSelectedListener(() -> {
            FireLog.i(this, "USER - Selected wifi change action.");
            mPresenter.onWifiSelected();
        });

        mAlexaSignInSignOutAction.setOnSelectedListener(() -> {
            FireLog.i(this, "USER - Selected Alexa sign in sign out action.");
            mPresenter.onAlexaSignedInSelected();
        });

        // The selector reports a list position, which AutoSleepValue.byIndex turns back into a
        // value. This only matches if the items given to showAutoPowerOffOptionMinutes are in the
        // same order byIndex uses; for example, position 2 must be the third value in both.
        mAutoPowerSelector.setOnSelectedListener((index, value) -> {
            FireLog.i(this, "USER - Selected auto power off setting: '%s'", value);
            mPresenter.onAutoPowerOffChanged(AutoSleepValue.byIndex(index));
        });

        // Both the list position and the displayed string are passed on unchanged, and the
        // presenter decides what they map to.
        mSpeakerLanguageSelector.setOnSelectedListener((index, locale) -> {
            FireLog.i(this, "USER - Selected speaker language setting: '%s'", locale);
            mPresenter.onSpeakerLanguageChanged(index, locale);
        });

        mFirmwareVersionAction.setOnSelectedListener(() -> {
            FireLog.i(this, "USer - Selected Alexa Firmware Version Check for update.");
            mPresenter.onFirmwareUpdatePressed();
        });

        mRemotePowerToggle.setOnToggledListener(isOn -> {
            FireLog.i(this, "USER - Toggled remote power setting: %s", isOn ? "on" : "off");
            mPresenter.onRemotePowerToggled(isOn);
        });

        mSpeakerSoundsToggle.setOnToggledListener(isOn -> {
            FireLog.i(this, "USER - Toggled speaker sounds setting: %s", isOn ? "on" : "off");
            mPresenter.onSpeakerSoundsToggled(isOn);
        });

        mPrivacyAction.setOnSelectedListener(() -> {
            FireLog.i(this, "USER - Selected speaker privacy action.");
            mPresenter.onSpeakerPrivacySelected();
        });

        // The link label and colour are fixed once here; later calls only change the row's info
        // text.
        mFirmwareVersionAction.setLink(getString(R.string.general_check_for_updates));
        mFirmwareVersionAction.setLinkColor(getResources().getColor(R.color.blue_link));

        mFirmwareAutoUpdateAction.setOnSelectedListener(() -> {
            FireLog.i(this, "USER - Selected firmware auto update setting");
            mPresenter.onFirmwareAutoUpdateSelected();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the presenter for fresh values each time the screen returns to the foreground, so
        // changes made elsewhere show up.
        mPresenter.updateSettings();
    }

    @Override
    public void showSpeakerConnected(boolean isConnected) {
        FireLog.i(this, "UI - updating speaker connected status.");
        // The not-connected banner is visible only while isConnected is false.
        mSpeakerNotConnectedAlert.setVisibility(isConnected ? View.GONE : View.VISIBLE);

        // Connection-dependent rows get the "unavailable" text when the speaker is disconnected.
        // Reconnecting does not restore them in this method; they change again only when the other
        // show methods set new info.
        if (!isConnected) {
            mWifiAction.setInfo(getString(R.string.speaker_controls_status_speaker_conntection_unavailable));
            mAlexaSignInSignOutAction.setInfo(getString(R.string.speaker_controls_status_speaker_conntection_unavailable));
            mFirmwareVersionAction.setInfo(getString(R.string.speaker_controls_status_speaker_conntection_unavailable));
            mFirmwareAutoUpdateAction.setInfo(getString(R.string.speaker_controls_status_speaker_conntection_unavailable));
        }
    }

    @Override
    public void showSpeakerName(String speakerName) {
        FireLog.i(this, "UI - Updated speaker name to: %s", speakerName);
        mNameAction.setInfo(speakerName);
    }

    @Override
    public void showSpeakerSerialNumber(String serialNumber) {
        FireLog.i(this, "UI - Updated speaker serial number: %s", serialNumber);
        mSpeakerSerialNumberInfoView.setInfo(serialNumber);
    }

    @Override
    public void showSpeakerMac(String speakerMac) {
        FireLog.i(this, "UI - Updated speaker mac: %s", speakerMac);
        mSpeakerMacInfoView.setInfo(speakerMac);
    }

    @Override
    public void showSpeakerNameChangeDialog(String name) {
        // Builds a text-input alert prefilled with the current name, with no message and no cancel
        // handler. The entered text goes to onSpeakerNamed.
        AlertDialog alert = AlertFactory.createInputAlert(getContext(),
                getString(R.string.speaker_settings_naming_alert_title),
                null,
                name,
                (dialog, value) -> mPresenter.onSpeakerNamed(value),
                null);
        alert.show();
    }

    @Override
    public void showCurrentWifiNetworkName(String name) {
        FireLog.i(this, "UI - Updated wifi name to: %s", name);
        mWifiAction.setInfo(name);
    }

    @Override
    public void showWifiConnecting() {
        // Shows the "checking" text while the Wi-Fi state is still being resolved.
        mWifiAction.setInfo(getString(R.string.speaker_settings_settings_checking));
    }

    @Override
    public void showWifiNotConnected() {
        mWifiAction.setInfo(getString(R.string.speaker_settings_wifi_not_connected));
    }

    @Override
    public void showAlexaSignedIn(boolean signedIn) {
        FireLog.i(this, "UI - Updated Alexa signed in status: %s", signedIn);
        // Picks the row text from the flag; the same row is overwritten by
        // showSpeakerConnected(false).
        String infoString = signedIn ?
                getString(R.string.speaker_settings_setting_connections_description_alexa_sign_in) :
                getString(R.string.speaker_settings_setting_connections_description_alexa_sign_out);

        mAlexaSignInSignOutAction.setInfo(infoString);
    }

    @Override
    public void showSpeakerLanguageLocales(ArrayList<String> speakerLanguages) {
        // Replaces the language list. Positions in this list are what the selector listener later
        // reports as index.
        mSpeakerLanguageSelector.setItems(speakerLanguages);
    }

    @Override
    public void showSpeakerLanguageConfirmation(NJCLocale locale) {
        // The title includes the locale's display name. The same locale object is captured by the
        // confirm lambda, so the language that is confirmed is the one the title showed.
        AlertFactory.createYesNoDialogFragment(
                getString(R.string.speaker_settings_language_confirmation_title, locale.getDisplayName()),
                null,
                R.string.general_cancel,
                R.string.general_yes,
                (v) -> mPresenter.onSpeakerLanguageConfirmationCanceled(),
                (v) -> mPresenter.onSpeakerLanguageConfirmed(locale))
                .show(getChildFragmentManager(), YesNoModalDialogFragment.TAG);
    }

    @Override
    public void hideAllDialogs() {
        // Closes any open selector drop-downs before the firmware dialog check.
        mAutoPowerSelector.dismissSelector();
        mSpeakerLanguageSelector.dismissSelector();

        // The isShowing check skips dialogs that were created but are not on screen.
        if (mFirmwareAvailableDialog != null && mFirmwareAvailableDialog.isShowing()) {
            mFirmwareAvailableDialog.dismiss();
        }
    }

    @Override
    public void showBTAlert() {
        // Two-button alert; the positive action tells the presenter first and then dismisses the
        // dialog.
        AlertFactory.createAlert(getContext(),
                getString(R.string.pair_speaker_secure_title),
                getString(R.string.pair_speaker_secure_wifi_message),
                false,
                new Pair<>(
                        getString(R.string.pair_speaker_bt_disable_alert_action),
                        dialog -> {
                            mPresenter.onGoToBluetoothSettingsPressed();
                            dialog.dismiss();
                        }),
                new Pair<>(
                        getString(R.string.general_cancel),
                        dialog -> dialog.dismiss()))
                .show();
    }

    @Override
    public void showStopGroupingMessage() {
        // Single OK button that just dismisses, shown as a child-fragment dialog tagged
        // "StopBroadcasterDialog".
        AlertFactory.createDialogFragment(getString(R.string.settings_stop_grouping_title),
                getString(R.string.settings_stop_grouping_message),
                false,
                new Pair<>(getString(R.string.general_ok),
                        DialogInterface::dismiss))
                .show(getChildFragmentManager(), "StopBroadcasterDialog");
    }

    @Override
    public void showSoundsHeader(boolean show) {
        mSoundsHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSpeakerLanguageOption(String speakerLanguage) {
        // The language row appears only when the presenter reports the earcons feature; the
        // current language is selected through the Silent setter before the row becomes visible.
        if (mPresenter.isEarconsFeatureAvailable()) {
            mSpeakerLanguageSelector.setSelectedItemSilent(speakerLanguage);
            mSpeakerLanguageSelector.setVisibility(View.VISIBLE);
        } else {
            mSpeakerLanguageSelector.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFirmwareAutoUpdateOn(boolean on) {
        // Shows the localized on or off text.
        mFirmwareAutoUpdateAction.setInfo(on ?
                getString(R.string.general_on) :
                getString(R.string.general_off));
    }

    @Override
    public void showPowerSavingHeader(boolean show) {
        mPowerSavingsHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableAutoPowerOff(boolean enable) {
        // Changes only the spinner, not the whole row, unlike enableSettings, which changes both.
        mAutoPowerSelector.setSpinnerEnabled(enable);
    }

    @Override
    public void showAutoPowerOffOptionMinutes(AutoSleepValue[] getAutoSleepValues) {
        // When the feature is missing, the selector and the power-saving header are both hidden,
        // so the header never shows without its row.
        if (mPresenter.isAutoPowerOffFeatureAvailable()) {
            List<String> timeOptions = new ArrayList<>();
            for (AutoSleepValue autoSleepValue : getAutoSleepValues) {
                // Item titles come from each value's titleResId in array order; that order is what
                // the listener's index and setCurrentAutoPowerOffValue rely on.
                timeOptions.add(getString(autoSleepValue.titleResId));
            }
            mAutoPowerSelector.setItems(timeOptions);
            mAutoPowerSelector.setVisibility(View.VISIBLE);
            showPowerSavingHeader(true);
        } else {
            mAutoPowerSelector.setVisibility(View.GONE);
            showPowerSavingHeader(false);
        }
    }

    @Override
    public void setCurrentAutoPowerOffValue(AutoSleepValue getAutoSleepValue) {
        // Maps the value to its list position with indexOfValue and selects it through the Silent
        // setter.
        int index = AutoSleepValue.indexOfValue(getAutoSleepValue);
        mAutoPowerSelector.setSelectedIndexSilent(index);
    }

    @Override
    public void showCurrentFirmwareVersion(String firmwareVersion) {
        FireLog.i(this, "UI - Updating Firmware Version: %s", firmwareVersion);
        mFirmwareVersionAction.setInfo(firmwareVersion);
    }

    @Override
    public void showFirmwareAvailable(String version) {
        // Delegates to the helper that replaces any firmware-available dialog already on screen.
        showFirmwareAvailableDialog(version);
    }

    @Override
    public void showFirmwareNotAvailable() {
        // Dismisses a previous not-available dialog that is still showing, so they never stack.
        if (mFirmwareNotAvailableDialog != null && mFirmwareNotAvailableDialog.isShowing()) {
            mFirmwareNotAvailableDialog.dismiss();
        }

        // The not-available text is passed in the first text position, the one the available
        // dialog uses for its title, and the second text is null.
        mFirmwareNotAvailableDialog = AlertFactory.createDialogFragment(
                getString(R.string.speaker_settings_setting_firmware_not_available_dialog_message),
                null,
                false,
                new Pair<>(
                        getString(R.string.general_ok),
                        (dialog) -> {
                            dialog.dismiss();
                        }));

        // Uses the same tag, NJCDialogFragment.TAG, as the firmware-available dialog.
        mFirmwareNotAvailableDialog.show(getChildFragmentManager(), NJCDialogFragment.TAG);
    }

    private void showFirmwareAvailableDialog(String version) {
        // Same replace-if-showing step as showFirmwareNotAvailable, so repeated update checks
        // leave one dialog.
        if (mFirmwareAvailableDialog != null && mFirmwareAvailableDialog.isShowing()) {
            mFirmwareAvailableDialog.dismiss();
        }

        // The version is placed into the formatted message string; the positive button starts the
        // update and Cancel only dismisses.
        mFirmwareAvailableDialog = AlertFactory.createDialogFragment(
                getString(R.string.speaker_settings_setting_firmware_available_dialog_title),
                getString(R.string.speaker_settings_setting_firmware_available_dialog_message,
                        version),
                false,
                new Pair<>(
                        getString(R.string.speaker_settings_setting_firmware_available_dialog_yes),
                        (dialog) -> {
                            // The dialog is closed before the presenter starts the update.
                            dialog.dismiss();
                            mPresenter.onFirmwareUpdateConfirmed();
                        }),
                new Pair<>(
                        getString(R.string.general_cancel),
                        (dialog) -> {
                            dialog.dismiss();
                        }));

        mFirmwareAvailableDialog.show(getChildFragmentManager(), NJCDialogFragment.TAG);
    }

    @Override
    public void enableSettings(boolean enable) {
        // The selectors and the remote power toggle also need their inner spinner or switch
        // changed, because setEnabled alone is applied only to the row. mSpeakerSoundsToggle and
        // mPrivacyAction are left as they are.
        mNameAction.setEnabled(enable);
        mWifiAction.setEnabled(enable);
        mAlexaSignInSignOutAction.setEnabled(enable);
        mAutoPowerSelector.setEnabled(enable);
        mAutoPowerSelector.setSpinnerEnabled(enable);
        mSpeakerLanguageSelector.setEnabled(enable);
        mSpeakerLanguageSelector.setSpinnerEnabled(enable);
        mFirmwareVersionAction.setEnabled(enable);
        mFirmwareAutoUpdateAction.setEnabled(enable);
        mRemotePowerToggle.setEnabled(enable);
        mRemotePowerToggle.setSwitchEnabled(enable);

        // mTouchLayout is the inverse of the rows: enabled and visible only while the settings are
        // disabled.
        mTouchLayout.setEnabled(!enable);
        mTouchLayout.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showCantChangeLanguageError(String message) {

        // The alert uses fixed title and message resources, so the text comes from those resources
        // and not from the message argument.
        AlertDialog alert = AlertFactory.createAlert(getActivity(),
                getString(R.string.speaker_settings_language_error_not_available_title),
                getString(R.string.speaker_settings_language_error_not_available_message),
                true,
                new Pair<>(
                        getString(R.string.general_ok),
                        DialogInterface::dismiss));

        // Styling is applied after show(), since an AlertDialog creates its button views only when
        // it is shown.
        alert.show();
        AlertFactory.applyStyle(getContext(),alert);
    }

    @Override
    public void showForgetSpeakerConfirmationView() {
        // Only the confirm button reaches the presenter; the other one just logs.
        AlertFactory.createYesNoDialogFragment(
                R.string.speaker_settings_forget_speaker_dialog_title,
                R.string.speaker_settings_forget_speaker_dialog_description,
                R.string.speaker_settings_forget_speaker_dialog_action_no,
                R.string.speaker_settings_forget_speaker_dialog_action_yes,
                (v) -> {
                    FireLog.i(this, "USER - Pressed Skip");
                },
                (v) -> {
                    FireLog.i(this, "USER - Pressed Confirm");
                    mPresenter.onForgetSpeakerConfirmed();
                })
                .show(getChildFragmentManager(), "ForgetSpeakerConfirmationView");

    }

    @Override
    public void showRemotePowerItem(boolean show) {
        mRemotePowerToggle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSpeakerSoundsItem(boolean show) {
        mSpeakerSoundsToggle.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSpeakerSoundsState(boolean isOn) {
        // Applies state coming from the presenter through the Silent setter, unlike a user toggle.
        mSpeakerSoundsToggle.setCheckedSilent(isOn);
    }

    @Override
    public void setRemotePowerOn(boolean isOn) {
        // Same Silent update as the sounds toggle, for the remote power state.
        mRemotePowerToggle.setCheckedSilent(isOn);
    }

    /**
     * ButterKnife wires this click in bind(); the method is package-private, which ButterKnife
     * requires instead of private.
     */
    @OnClick(R.id.forgetSpeakerButton)
    void onForgetSpeakerButtonPressed() {
        FireLog.i(this, "USER - Pressed forget this speaker");
        mPresenter.onForgetSpeakerPressed();
    }

    /**
     * A click on the settings layout is answered with the unavailable snackbar.
     */
    @OnClick(R.id.settingsLayout)
    void onUnavailableSettingsPressed() {
        showSpeakerUnavailableSnackbar();
    }

    private void showSpeakerUnavailableSnackbar() {
        // Anchored to the fragment's root view. The action sends "learn more" to the presenter and
        // uses the same link colour as the firmware row.
        Snackbar snackBar = Snackbar.make(getView(),
                R.string.speaker_settings_unavailable_snack_bar_description,
                Snackbar.LENGTH_SHORT)
                .setAction(R.string.speaker_settings_unavailable_snack_bar_action,
                        (v) -> {
                            mPresenter.onSnackbarLearnMorePressed();
                        })
                .setActionTextColor(ContextCompat.getColor(getActivity(), R.color.blue_link));

        // snackbar_text is the Material Components id of the snackbar's message TextView; it is
        // restyled before show() so the text appears already styled.
        TextView text = snackBar.getView().findViewById(R.id.snackbar_text);
        TextViewCompat.setTextAppearance(text, R.style.Text_Snackbar);
        snackBar.show();
    }
}
