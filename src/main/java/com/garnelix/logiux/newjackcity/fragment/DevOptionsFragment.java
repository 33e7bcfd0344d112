/*
 * Developer settings screen: onCreateView binds the form rows and gives each toggle, selector,
 * action link and the address field a listener that forwards the user's change to the presenter,
 * and the setters below let the presenter show its stored values. mOtaServers is the one piece of
 * shared state: setOtaServers fills it and the selector labels in the same order, and both the
 * selector listener and setCurrentOtaServer index into it, so the list must be set before a server
 * can be shown or picked. The two methods that start a screen or a dialog first check isAdded.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.GetStartedActivity;
import com.garnelix.logiux.newjackcity.activity.SplashActivity;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.helper.OTAServer;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IDevOptionsPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.DevOptionsPresenter;
import com.garnelix.logiux.newjackcity.ui.FormActionLinkView;
import com.garnelix.logiux.newjackcity.ui.FormInputView;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;
import com.garnelix.logiux.newjackcity.view.IDevOptionsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Developer switches. Every row reports user changes to the presenter, and the presenter pushes
 * the stored values back on start (silently, so they are not reported again). "Skip onboarding"
 * is offered only on the welcome screen, the one screen that acts on it.
 */
public class DevOptionsFragment extends NJCFragment<IDevOptionsPresenter> implements IDevOptionsView {

    /**
     * ButterKnife.bind in onCreateView assigns these fields, so they are null before the view is
     * created and the listeners and setters below depend on that call having run.
     */
    @BindView(R.id.alexaLanguageSelector)
    FormSelectorView mAlexaLangSelector;
    @BindView(R.id.forceOnboardingToggle)
    FormToggleView mForceOnboardingToggle;
    @BindView(R.id.bleOnboarding)
    FormToggleView mBLEOnboardingToggle;
    @BindView(R.id.discoveryFilteringToggle)
    FormToggleView mDiscoveryFilteringToggle;
    @BindView(R.id.btFilterInputView)
    FormInputView mBtFilterInputView;
    @BindView(R.id.alexaLogsToggle)
    FormToggleView mAlexaLogsToggle;
    @BindView(R.id.clearLogsButton)
    FormActionLinkView mClearLogsButton;
    @BindView(R.id.sendLogsButton)
    FormActionLinkView mSendLogsButton;
    @BindView(R.id.skipOTAToggle)
    FormToggleView mSkipOTAToggle;
    @BindView(R.id.enableEmulatorToggle)
    FormToggleView mEmulatorToggle;
    @BindView(R.id.supportHfpToggle)
    FormToggleView mSupportHfpToggle;
    @BindView(R.id.alexaWithoutSpeakerToggle)
    FormToggleView mAlexaWithoutSpeakerToggle;
    @BindView(R.id.enableAvsInWild)
    FormToggleView mEnableAvsInWild;
    @BindView(R.id.enableAlexaBetaToggle)
    FormToggleView mEnableAlexaBeta;
    @BindView(R.id.enableDemoModeView)
    FormActionLinkView mEnableDemoModeView;
    @BindView(R.id.otaServerSelector)
    FormSelectorView mOtaServerSelector;
    @BindView(R.id.pullSpeakerLog)
    FormActionLinkView mPullSpeakerLogView;
    @BindView(R.id.sendSpeakerLog)
    FormActionLinkView mSendSpeakerLogView;

    /**
     * Servers in selector order, so a selector position maps back to its server.
     */
    private OTAServer[] mOtaServers = new OTAServer[0];

    public DevOptionsFragment() {
        // Required empty public constructor
    }

    @Override
    protected IDevOptionsPresenter createPresenter() {
        return new DevOptionsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dev_options, container, false);
        // Must run before any listener is attached, because every field used below is still null
        // until it returns.
        ButterKnife.bind(this, rootView);

        // The language listener hands over the item text, not its position.
        mAlexaLangSelector.setOnSelectedListener((position, item) -> mPresenter.onAlexaLanguageChanged(item));
        // The position is used as an index into mOtaServers, which works because setOtaServers
        // builds the selector items from that array in the same order; picking row 2 sends
        // mOtaServers[2].
        mOtaServerSelector.setOnSelectedListener((position, item) -> mPresenter.onOtaServerSelected(mOtaServers[position]));

        // Each toggle maps to exactly one presenter callback and passes the new checked state.
        mForceOnboardingToggle.setOnToggledListener(on -> mPresenter.onForceOnboardingToggled(on));
        mBLEOnboardingToggle.setOnToggledListener(on -> mPresenter.onBLEOnboardingToggled(on));
        mDiscoveryFilteringToggle.setOnToggledListener(on -> mPresenter.onDiscoveryFilteringToggled(on));
        mAlexaLogsToggle.setOnToggledListener(on -> mPresenter.onAlexaLogsToggled(on));
        mSkipOTAToggle.setOnToggledListener(on -> mPresenter.onSkipOTAToggled(on));
        mEmulatorToggle.setOnToggledListener(on -> mPresenter.onEmulatorToggled(on));
        mSupportHfpToggle.setOnToggledListener(on -> mPresenter.onHfpSupportToggled(on));
        mAlexaWithoutSpeakerToggle.setOnToggledListener(on -> mPresenter.onAlexaWithoutSpeakerToggled(on));
        mEnableAvsInWild.setOnToggledListener(on -> mPresenter.onAVSInWildToggeled(on));
        mEnableAlexaBeta.setOnToggledListener(on -> mPresenter.onAlexaBetaToggled(on));

        // Action links carry no value; the presenter only learns that the row was pressed.
        mClearLogsButton.setOnSelectedListener(() -> mPresenter.onAlexaLogsClearPressed());
        mSendLogsButton.setOnSelectedListener(() -> mPresenter.onAlexaSendLogsPressed());
        mEnableDemoModeView.setOnSelectedListener(() -> mPresenter.onDemoModePressed());
        mPullSpeakerLogView.setOnSelectedListener(() -> mPresenter.onPullSpeakerLogFilePressed());
        mSendSpeakerLogView.setOnSelectedListener(() -> mPresenter.onSendSpeakerLogFilePressed());

        // afterTextChanged runs after every edit, so the presenter gets each intermediate value:
        // typing "AB" reports "A" and then "AB".
        mBtFilterInputView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPresenter.onBtAddressChanged(mBtFilterInputView.getInputText());
            }
        });

        // Looked up by hand rather than bound, since it is used only in this method.
        FormActionLinkView skipOnboardingView = rootView.findViewById(R.id.skipOnboarding);
        // Only a GetStartedActivity host shows the row; any other host, or no activity at all,
        // makes instanceof false and hides it.
        skipOnboardingView.setVisibility(getActivity() instanceof GetStartedActivity ? View.VISIBLE : View.GONE);
        skipOnboardingView.setOnSelectedListener(() -> {
            // The press is logged before it is forwarded to the presenter.
            FireLog.i(this, "USER - Pressed skip onboarding.");
            mPresenter.onSkipOnboardingPressed();
        });

        return rootView;
    }

    @Override
    public void setBtAddress(String btAddress) {
        mBtFilterInputView.setInputText(btAddress);
    }

    @Override
    public void setBtAddressViewEnabled(boolean enabled) {
        mBtFilterInputView.setInputEnabled(enabled);
    }

    @Override
    public void setOtaServers(OTAServer[] otaServers) {
        // The array is kept as given; its order defines which selector position belongs to which
        // server.
        mOtaServers = otaServers;
        List<String> names = new ArrayList<>();
        for (OTAServer server : otaServers) {
            // Each label comes from the server's titleId string resource, so the labels and
            // mOtaServers have the same length and order.
            names.add(getString(server.titleId));
        }
        mOtaServerSelector.setItems(names);
    }

    /**
     * A server that is not in the list (the demo server) leaves the selection as it is.
     */
    @Override
    public void setCurrentOtaServer(OTAServer server) {
        // Entries are compared with ==, so the server must be the very instance held in the list;
        // the first match is selected and the loop stops.
        for (int i = 0; i < mOtaServers.length; i++) {
            if (mOtaServers[i] == server) {
                mOtaServerSelector.setSelectedIndexSilent(i);
                return;
            }
        }
    }

    @Override
    public void setEmulator(boolean emulator) {
        mEmulatorToggle.setCheckedSilent(emulator);
    }

    @Override
    public void setForceOnboardingOn(boolean forceOnboardingOn) {
        mForceOnboardingToggle.setCheckedSilent(forceOnboardingOn);
    }

    @Override
    public void setHfpSupport(boolean hfpSupport) {
        mSupportHfpToggle.setCheckedSilent(hfpSupport);
    }

    @Override
    public void setDiscoveryFilteringCheck(boolean discoveryFilteringCheck) {
        mDiscoveryFilteringToggle.setCheckedSilent(discoveryFilteringCheck);
    }

    @Override
    public void setBleOnboarding(boolean useBleOnboarding) {
        mBLEOnboardingToggle.setCheckedSilent(useBleOnboarding);
    }

    @Override
    public void setAVSWild(boolean alexaWild) {
        mEnableAvsInWild.setCheckedSilent(alexaWild);
    }

    /**
     * The second value is the file size text that the presenter hands over.
     */
    @Override
    public void setSpeakerLogFile(File logFile, String deviceName) {
        // With a file, the row shows the formatted string built from the file name and the second
        // value; with a null file it shows only the second value.
        mSendSpeakerLogView.setInfo(logFile != null
                ? getString(R.string.dev_options_speaker_log_info, logFile.getName(), deviceName)
                : deviceName);
    }

    @Override
    public void setSendSpeakerLogFileEnabled(boolean enabled) {
        mSendSpeakerLogView.setEnabled(enabled);
        // Half opacity marks the disabled row, since setEnabled alone does not change how it
        // looks.
        mSendSpeakerLogView.setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void setSelectedAlexaLanguageIndex(int index) {
        // The index refers to the list passed to setAlexaLanguageItems, so the items have to be
        // set before a selection is shown.
        mAlexaLangSelector.setSelectedIndexSilent(index);
    }

    @Override
    public void setAlexaLanguageItems(List<String> languages) {
        mAlexaLangSelector.setItems(languages);
    }

    @Override
    public void setAlexaLogsOn(boolean on) {
        mAlexaLogsToggle.setCheckedSilent(on);
    }

    @Override
    public void setAlexaBeta(boolean betaOn) {
        mEnableAlexaBeta.setCheckedSilent(betaOn);
    }

    @Override
    public void setAlexaWithoutSpeaker(boolean mode) {
        mAlexaWithoutSpeakerToggle.setCheckedSilent(mode);
    }

    @Override
    public void openIntent(Intent intent) {
        try {
            // startActivity throws ActivityNotFoundException when no installed app accepts the
            // intent; catching it keeps the screen open and shows a toast.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FireLog.e(this, "No app can handle %s", intent);
            showErrorToast(R.string.general_no_app_for_link);
        }
    }

    @Override
    public void setSkipOTA(boolean skipOTA) {
        mSkipOTAToggle.setCheckedSilent(skipOTA);
    }

    /**
     * Starts the app again from its launch screen in a fresh task, so every screen picks up the
     * demo server.
     */
    @Override
    public void restartInDemoMode() {
        // A detached fragment has no activity for the Intent, and its startActivity would throw,
        // so the call is dropped.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities of the current task, so the
        // splash screen starts as the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void showDemoDisclaimerDialog() {
        // getString and getChildFragmentManager need an attached fragment, so the dialog is
        // skipped once it is detached.
        if (!isAdded()) {
            return;
        }
        // The two callbacks route the dialog's answer back to the presenter, one for cancel and
        // one for confirm.
        AlertFactory.createYesNoDialogFragment(
                getString(R.string.dev_options_demo_mode_title),
                getString(R.string.dev_options_demo_mode_message),
                R.string.general_cancel,
                R.string.general_ok,
                v -> mPresenter.onTelcoCanceled(),
                v -> mPresenter.onTelcoConfirmed()
        ).show(getChildFragmentManager(), YesNoModalDialogFragment.TAG);
    }

    @Override
    public void showAlexaLogFileSize(String fileSize) {
        // The size text appears as the info line of the send-logs row.
        mSendLogsButton.setInfo(fileSize);
    }
}
