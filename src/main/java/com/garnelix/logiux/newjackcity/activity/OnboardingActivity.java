/*
 * Runs a speaker setup flow as a single activity whose screens are fragments swapped into one
 * container, with a presenter calling the show methods to move between steps. The overridden
 * showFragment methods record the latest fragment so later decisions can check it, for example
 * whether it handles disconnects itself. Connection changes reported through
 * updateConnectionStatus drive an overlay that goes from "interrupted" to "reconnected" or "lost",
 * timed by a ten-second timer that is shared with the reconnect button. The background image is
 * swapped with chained fade animations. The flow ends with either finishOnboarding, which returns
 * the speaker address and connection type to the caller, or a quit that finishes without a result.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCFragmentActivity;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.fragment.AllSpeakerModelsHelpFragment;
import com.garnelix.logiux.newjackcity.fragment.BTPairingFragment;
import com.garnelix.logiux.newjackcity.fragment.BluetoothPermissionsFragment;
import com.garnelix.logiux.newjackcity.fragment.BluetoothTroubleshootingFragment;
import com.garnelix.logiux.newjackcity.fragment.FirmwareUpdateFragment;
import com.garnelix.logiux.newjackcity.fragment.ISpeakerDisconnectHandler;
import com.garnelix.logiux.newjackcity.fragment.NoInternetFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingAlexaIntroFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingAlexaReadyFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingDeezerEmailFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingGroupingWifiGuideFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingSetupDoneFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifi5GhzIntroFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifiConnectFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifiConnectionInfoFragment;
import com.garnelix.logiux.newjackcity.fragment.OnboardingWifiSelectFragment;
import com.garnelix.logiux.newjackcity.fragment.PairSpeakerFragment;
import com.garnelix.logiux.newjackcity.fragment.SpeakerModelHelpFragment;
import com.garnelix.logiux.newjackcity.fragment.SppOnlyBTPairingFragment;
import com.garnelix.logiux.newjackcity.fragment.WifiConnectionInfoFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingPresenter;
import com.garnelix.logiux.newjackcity.utils.FragmentUtils;
import com.garnelix.logiux.newjackcity.utils.InternetUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IOnboardingView;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.utils.PermissionUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class OnboardingActivity extends NJCFragmentActivity<IOnboardingPresenter>
        implements IOnboardingView {

    /**
     * How long, in seconds, the overlay stays in the interrupted or reconnecting state before the
     * timer decides between restoring the screen and showing the lost view.
     */
    private static final int DISCONNECTED_TIMEOUT = 10; // seconds
    /**
     * Result extra keys set by finishOnboarding. The connection type is stored as the enum's
     * name() string, so the receiver must convert it back with ConnectionType.valueOf.
     */
    public static final String RESULT_NEW_SPEAKER_ADDRESS = "new_speaker_address";
    public static final String RESULT_NEW_SPEAKER_CONNECTION_TYPE = "new_speaker_connection_type";
    /**
     * The one container that every onboarding fragment is placed into; getContainerId also returns
     * it.
     */
    private static final int ID_CONTAINER_VIEW = R.id.containerView;
    /**
     * The pending timeout subscription, or null when no timer is running. stopDisconnectedTimer
     * cancels it and resets it to null.
     */
    private Subscription mDisconnectedTimer = null;
    /**
     * The last fragment passed to showFragment or showFragmentBackStacked. Back navigation and
     * popBackStack do not change it. showPairSpeaker and isDisconnectViewDismissable read it.
     */
    Fragment mCurrentFragment;
    /**
     * The latest state reported to updateConnectionStatus, read later by showSpeakerReconnecting
     * and by the timer callback.
     */
    private boolean mDeviceConnected = false;
    /**
     * The drawable currently on mBackground, compared by fadeInBackground and
     * fadeOutFadeInBackground so that fading to the same image does nothing.
     */
    private int mCurrentBackgoundResourceId = 0;
    @BindView(R.id.containerView)
    FrameLayout mContainerView;
    @BindView(R.id.speakerDisconnectedLayout)
    View mSpeakerDisconnectedLayout;
    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;
    @BindView(R.id.toolbar_help)
    TextView mHelpButton;
    @BindView(R.id.speakerDisconnectedProgressText)
    TextView mSpeakerDisconnectedProgressText;
    /**
     * Kept so that quitSetup can tell whether its alert is already on screen and toggle it rather
     * than stack a second one.
     */
    private AlertDialog mLocationServicesDisabledAlert;
    @BindView(R.id.speakerDisconnectedImage)
    ImageView mSpeakerDisconnectedImage;
    @BindView(R.id.speakerDisconnectedProgressBar)
    ProgressBar mSpeakerDisconnectedProgressBar;
    @BindView(R.id.speakerDisconnectedReconnectButton)
    Button mSpeakerDisconnectedReconnectButton;
    @BindView(R.id.speakerDisconnectedQuitSetupButton)
    Button mSpeakerDisconnectedQuitSetupButton;
    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.toolbar)
    View mToolbar;

    @Override
    protected IOnboardingPresenter createPresenter() {
        return new OnboardingPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No enter animation when coming from GetStartedActivity.
        if (getCallingActivity().getClassName().equals(GetStartedActivity.class.getName()))
            overridePendingTransition(0, R.anim.slide_out_to_left);
        else
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        // Views must be inflated before ButterKnife.bind, or the @BindView fields cannot be
        // resolved.
        setContentView(R.layout.activity_onboarding);
        ButterKnife.bind(this);
        // Records the default background so that a later fade request for the same drawable is
        // skipped.
        mCurrentBackgoundResourceId = R.drawable.background_image;
        mBackButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timeout so its callback cannot update views of a destroyed activity.
        stopDisconnectedTimer();
        AnalyticsManager.get().flush();
    }

    @OnClick(R.id.toolbar_help)
    public void onHelpButtonPressed() {
        mPresenter.onHelpPressed();
    }

    /**
     * Asks the presenter to reconnect, restarts the ten-second timeout, and switches the overlay
     * to its reconnecting state. That state returns at once if the device is already reported
     * connected.
     */
    @OnClick(R.id.speakerDisconnectedReconnectButton)
    public void onReconnectButtonPressed() {
        mPresenter.reconnectPressed();
        startDisconnectedTimer();
        showSpeakerReconnecting();
    }

    /**
     * Finishes without calling setResult, so the caller receives Android's default RESULT_CANCELED
     * instead of the extras that finishOnboarding sets.
     */
    @OnClick(R.id.speakerDisconnectedQuitSetupButton)
    public void onQuitSetupButtonPressed() {
        mPresenter.onQuitSetupPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the forward slide so that going back feels like moving left through
        // the flow.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void showEmailSetup() {
        FireLog.i(this, "Show - Onboarding email setup.");
        showFragment(new OnboardingDeezerEmailFragment(), ID_CONTAINER_VIEW);
    }

    @Override
    public void showHelp(int helpType) {
        // When online, a helpType of 5 opens one support link and any other value opens the other.
        // When offline, a NoInternetFragment is pushed onto the back stack instead.
        if (InternetUtils.isInternetAvailable(this)) {
            if (helpType == 5)
                openUrl(getString(R.string.support_megablast_link));
            else
                openUrl(getString(R.string.support_blast_link));
        } else {
            showFragmentBackStacked(new NoInternetFragment(), ID_CONTAINER_VIEW);
        }
    }

    @Override
    public void showBluetoothPermissions() {
        FireLog.i(this, "Show - bluetooth permissions.");
        showFragment(new BluetoothPermissionsFragment(), ID_CONTAINER_VIEW);
    }

    @Override
    protected void showFragment(Fragment fragment, int containerId) {
        // Records the fragment before the base class shows it, keeping mCurrentFragment in step
        // with what is on screen.
        mCurrentFragment = fragment;
        super.showFragment(fragment, containerId);
    }

    @Override
    protected void showFragmentBackStacked(Fragment fragment, int containerId) {
        mCurrentFragment = fragment;
        super.showFragmentBackStacked(fragment, containerId);
    }

    @Override
    public void showPairSpeaker(boolean backstacked) {
        FireLog.i(this, "Show - Onboarding pair speaker.");
        // Posted through a new Handler so the fragment switch runs after the current message
        // finishes, not inside the caller's frame.
        new Handler().post(() -> {
            Fragment pairSpeakerFragment = PairSpeakerFragment.newInstance();
            // Coming from the permissions screen always stacks the pairing screen, whatever
            // backstacked is, so Back returns to the permissions step.
            if (mCurrentFragment instanceof BluetoothPermissionsFragment) {
                showFragmentBackStacked(pairSpeakerFragment, ID_CONTAINER_VIEW);
            } else if (backstacked) {
                showFragmentBackStacked(pairSpeakerFragment, ID_CONTAINER_VIEW);
            } else {
                showFragment(pairSpeakerFragment, ID_CONTAINER_VIEW);
            }
        });
    }

    @Override
    public void showAllSpeakerModelsHelp() {
        FireLog.i(this, "Show - All Speaker help support.");
        showFragmentBackStacked(AllSpeakerModelsHelpFragment.newInstance(false), ID_CONTAINER_VIEW);
    }

    @Override
    public void showSpeakerModelHelp(String speaker) {
        FireLog.i(this, "Show - show speaker help for %s", speaker);
        showFragmentBackStacked(SpeakerModelHelpFragment.newInstance(speaker), ID_CONTAINER_VIEW);
    }

    @Override
    public void showBTPairing(final String address, boolean displayAsBackstacked) {
        FireLog.i(this, "Show - Onboarding BT pairing.");
        BTPairingFragment fragment;
        // TextUtils.isEmpty treats null and "" alike, so either value selects the SPP-only pairing
        // screen. quitSetup relies on this by passing null.
        if (TextUtils.isEmpty(address)) {
            fragment = SppOnlyBTPairingFragment.newInstance();
        } else {
            fragment = BTPairingFragment.newInstance(address);
        }
        if (displayAsBackstacked) {
            showFragmentBackStacked(fragment, ID_CONTAINER_VIEW);
        } else {
            showFragment(fragment, ID_CONTAINER_VIEW);
        }
    }

    @Override
    public void showSelectWifi(String address) {
        FireLog.i(this, "Show - Onboarding select wifi.");
        // Return to the existing select wifi screen instead of adding a new one.
        if (isFragmentInBackstackOfClass(OnboardingWifiSelectFragment.class))
            getSupportFragmentManager().popBackStack("OnboardingWifiSelectFragment", 0);
        else {
            AnalyticsManager.get().eventIntroWiFiSetupStart();
            showFragmentBackStacked(OnboardingWifiSelectFragment.newInstance(address), ID_CONTAINER_VIEW);
        }
    }

    @Override
    public void showConnectWifi(String address, WiFi wifi) {
        FireLog.i(this, "Show - Onboarding connect to wifi.");
        OnboardingWifiConnectFragment connectToWifiFragment = OnboardingWifiConnectFragment.newInstance(address, wifi);
        // The SSID becomes the title, so wifi must not be null here.
        connectToWifiFragment.setTitle(wifi.getSSID());
        showFragmentBackStacked(connectToWifiFragment, ID_CONTAINER_VIEW);
    }

    @Override
    public void showConnectOtherWifi(String address) {
        FireLog.i(this, "Show - Onboarding connect to wifi.");
        // Passes a null network and uses the generic "other wifi" title in place of an SSID.
        OnboardingWifiConnectFragment connectToWifiFragment = OnboardingWifiConnectFragment.newInstance(address, null);
        connectToWifiFragment.setTitle(getString(R.string.wifi_connect_title_other_wifi));
        showFragmentBackStacked(connectToWifiFragment, ID_CONTAINER_VIEW);
    }

    @Override
    public void showWifiInfo(String address, WiFi wifi) {
        FireLog.i(this, "Show - Onboarding  wifi connection info.");
        // The info fragment is created by the onboarding subclass but held as the base
        // WifiConnectionInfoFragment type, which provides setTitle.
        WifiConnectionInfoFragment connectToWifiFragment = OnboardingWifiConnectionInfoFragment.newInstance(address, wifi);
        connectToWifiFragment.setTitle(wifi.getSSID());
        showFragmentBackStacked(connectToWifiFragment, ID_CONTAINER_VIEW);
    }

    @Override
    public void showFirmwareUpdate(String address) {
        FireLog.i(this, "Show - Onboarding firmware update.");
        showFragmentBackStacked(FirmwareUpdateFragment.newInstance(address), ID_CONTAINER_VIEW);
    }

    @Override
    public void showAlexaIntro() {
        FireLog.i(this, "Show - Onboarding Alexa intro.");
        showFragmentBackStacked(new OnboardingAlexaIntroFragment(), ID_CONTAINER_VIEW);
    }

    @Override
    public void showAlexaReadyAndTryNow() {
        FireLog.i(this, "Show - Onboarding Alexa ready and try now.");
        // The static flag is set only around this one call, so just this fragment switch runs
        // without animation. Because it is static, it affects every FragmentUtils user while it is
        // set.
        FragmentUtils.isAnimationDisabled = true;
        showFragment(new OnboardingAlexaReadyFragment(), ID_CONTAINER_VIEW);
        FragmentUtils.isAnimationDisabled = false;
    }

    @Override
    public void showSetupDone(final String address, final boolean setupDeezer, int connectionType) {
        FireLog.i(this, "Show - Onboarding setup done.");
        // Pushed onto the back stack, unlike the Alexa ready screen, so Back can return to the
        // previous step.
        Fragment setupDoneFragment = OnboardingSetupDoneFragment.newInstance(address, setupDeezer, connectionType);
        showFragmentBackStacked(setupDoneFragment, ID_CONTAINER_VIEW);
    }

    @Override
    public void finishOnboarding(final String address, ConnectionType connectionType) {
        FireLog.i(this, "Finishing onboarding.");
        // The result carries the address and connectionType.name(). Calling name() on a null
        // connectionType would throw, so callers must pass a value.
        Intent intent = new Intent();
        intent.putExtra(RESULT_NEW_SPEAKER_ADDRESS, address);
        intent.putExtra(RESULT_NEW_SPEAKER_CONNECTION_TYPE, connectionType.name());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void quitSetup() {
        FireLog.i(this, "quiting setup.");
        // Acts as a toggle: a second call while the alert is visible dismisses it instead of
        // showing another.
        boolean isAlertShowing = ((mLocationServicesDisabledAlert != null)
                && mLocationServicesDisabledAlert.isShowing());
        if (!isAlertShowing) {
            FireLog.i(this, "UI - Show Location Services disabled alert.");
            mLocationServicesDisabledAlert
                    = AlertFactory.createAlert(OnboardingActivity.this, getString(R.string.pair_speaker_location_services_denied_no_speaker_connected_title),
                    getString(R.string.pair_speaker_location_services_denied_no_speaker_connected_description), false,
                    new Pair<>(getString(R.string.general_ok), (alert) -> {
                        // The OK action sends the user to pairing with a null address, which
                        // selects the SPP-only screen, stacked so that Back is possible.
                        showBTPairing(null, true);
                        alert.dismiss();
                    }));
            mLocationServicesDisabledAlert.show();
            // Styling is applied after show(), once the dialog's views exist.
            AlertFactory.applyStyle(this, mLocationServicesDisabledAlert);
        } else {
            mLocationServicesDisabledAlert.dismiss();
        }
    }

    @Override
    public void showBTPairingAlert() {
        // The single action dismisses the dialog first, then opens the system Bluetooth settings.
        AlertDialog alertDialog = AlertFactory.createAlert(this, getString(R.string.bt_pairing_title), getString(R.string.bt_pairing_description),
                true, new Pair<>(getString(R.string.pair_speaker_bt_disable_alert_action), alert -> {
                    alert.dismiss();
                    openBluetoothSettings();
                }));
        alertDialog.show();
        AlertFactory.applyStyle(this, alertDialog);
    }

    @Override
    public Animation fadeOutBackground() {
        // A 200 ms linear fade from opaque to transparent. It always returns the animation so that
        // callers can attach a listener.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setDuration(200);
        mBackground.startAnimation(fadeOut);
        return fadeOut;
    }

    @Override
    public Animation fadeInBackground(final int backgroundResourceId) {
        // Returns null and does nothing when the requested drawable is already current. For
        // example, with background_image current, a request for background_image yields null, so
        // callers must handle null.
        if (mCurrentBackgoundResourceId != backgroundResourceId) {
            mCurrentBackgoundResourceId = backgroundResourceId;
            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new LinearInterpolator());
            fadeIn.setDuration(500);
            mBackground.startAnimation(fadeIn);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The image is swapped when the fade-in starts, so the new drawable rises from
                    // alpha 0 rather than flashing in at full opacity.
                    mBackground.setImageResource(mCurrentBackgoundResourceId);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            return fadeIn;
        }
        return null;
    }

    @Override
    public void fadeOutFadeInBackground(final int backgroundResourceId) {
        // Runs in sequence: a 200 ms fade-out, then the 500 ms fade-in from its end listener.
        // mCurrentBackgoundResourceId changes only when the fade-in begins.
        if (mCurrentBackgoundResourceId != backgroundResourceId) {
            Animation fadeOut = fadeOutBackground();
            if (fadeOut != null) {
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        fadeInBackground(backgroundResourceId);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    @Override
    public boolean arePermissionsGranted() {
        // Returns false on the first missing Bluetooth permission. It returns true only when every
        // permission is granted, and also when the list is empty.
        for (String permission : PermissionUtils.getBluetoothPermissions()) {
            if (!arePermissionsGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The reconnecting state shows the spinner and hides the image and both buttons. If a
     * connection was already reported before the user tapped reconnect, the timer is cancelled and
     * the screen restored at once.
     */
    private void showSpeakerReconnecting() {
        FireLog.i(this, "UI - Show device reconnecting view.");
        mSpeakerDisconnectedLayout.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedProgressBar.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedImage.setVisibility(View.GONE);
        mSpeakerDisconnectedReconnectButton.setVisibility(View.GONE);
        mSpeakerDisconnectedQuitSetupButton.setVisibility(View.GONE);
        mSpeakerDisconnectedProgressText.setText(R.string.onboarding_speaker_disconnected_connection_reconnecting);

        //If device re-connects in less then timeout
        if (mDeviceConnected) {
            stopDisconnectedTimer();
            showSpeakerSuccessfulReconnect();
        }
    }

    /**
     * The image and buttons are INVISIBLE, not GONE, so they keep their space and the layout does
     * not jump when the lost view shows them.
     */
    private void showSpeakerConnectionInterrupted() {
        FireLog.i(this, "UI - Show device connection interrupted.");
        mSpeakerDisconnectedLayout.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedProgressBar.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedImage.setVisibility(View.INVISIBLE);
        mSpeakerDisconnectedImage.setImageResource(R.drawable.ic_connection_lost);
        mSpeakerDisconnectedReconnectButton.setVisibility(View.INVISIBLE);
        mSpeakerDisconnectedQuitSetupButton.setVisibility(View.INVISIBLE);
        mSpeakerDisconnectedProgressText.setText(R.string.onboarding_speaker_disconnected_connection_interrupted);
    }

    /**
     * The final state after the timeout: the spinner stops and the reconnect and quit buttons
     * appear, letting the user choose.
     */
    private void showSpeakerConnectionLost() {
        FireLog.i(this, "UI - Show Device connection lost view.");
        mSpeakerDisconnectedLayout.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedProgressBar.setVisibility(View.INVISIBLE);
        mSpeakerDisconnectedImage.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedImage.setImageResource(R.drawable.ic_connection_lost);
        mSpeakerDisconnectedReconnectButton.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedQuitSetupButton.setVisibility(View.VISIBLE);
        mSpeakerDisconnectedProgressText.setText(R.string.onboarding_speaker_disconnected_connection_lost);
    }

    /**
     * Hides the overlay and makes the fragment container usable again, ending the disconnect
     * sequence.
     */
    private void showSpeakerSuccessfulReconnect() {
        FireLog.i(this, "UI - Show Device successful reconnect view.");
        hideDisconnectedView();
        enableContainerView(true);
    }

    @Override
    public void updateConnectionStatus(boolean isDeviceConnected) {
        // Stored before any branch so that the timer and the reconnect flow see the latest state
        // even when the overlay is skipped.
        mDeviceConnected = isDeviceConnected;

        //If disconnection is handled by one of the fragments.
        if (isDisconnectViewDismissable()) {
            hideDisconnectedView();
            return;
        }

        //Speaker was re-connected
        if (isDeviceConnected && isDisconnectedViewVisible()) {
            stopDisconnectedTimer();
            showSpeakerSuccessfulReconnect();
        }

        //Show disconnected view for the first time
        else if (!isDeviceConnected && !isDisconnectedViewVisible()) {
            // Open dialogs are dismissed and the container hidden so nothing stays interactive
            // behind the overlay, then the ten-second timer starts.
            FragmentUtils.dismissAllDialogs(getSupportFragmentManager());
            enableContainerView(false);
            showSpeakerConnectionInterrupted();
            startDisconnectedTimer();
        }
    }

    private void enableContainerView(boolean enable) {
        // Uses GONE as well as disabling, so the fragments behind the overlay neither draw nor
        // take touches.
        mContainerView.setEnabled(enable);
        mContainerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * This will hide the disconnected layout.
     */
    private void hideDisconnectedView() {
        mSpeakerDisconnectedLayout.setVisibility(View.GONE);
    }

    /**
     * The overlay's visibility is the only record of whether a disconnect sequence is in progress.
     */
    private boolean isDisconnectedViewVisible() {
        return mSpeakerDisconnectedLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true if the connection disconnection can be ignored or handled in other way.
     */
    @Override
    public boolean isDisconnectViewDismissable() {
        // Only fragments that implement ISpeakerDisconnectHandler can suppress the overlay, and
        // only when they say they can handle the disconnect. Every other fragment yields false.
        if (mCurrentFragment instanceof ISpeakerDisconnectHandler) {
            return ((ISpeakerDisconnectHandler) mCurrentFragment).canHandleSpeakerDisconnected();
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the presenter only once one exists.
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void openBluetoothSettings() {
        FireLog.i(this, "Show - System Bluetooth settings.");
        // Opens the system Bluetooth settings screen through its standard settings action.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void showBluetoothTroubleshooting() {
        FireLog.i(this, "Show - Onboarding firmware update.");
        // Pushes the troubleshooting screen onto the back stack so that Back returns to the step
        // that opened it.
        showFragmentBackStacked(BluetoothTroubleshootingFragment.newInstance(), ID_CONTAINER_VIEW);
    }

    @Override
    public void showWifi5GhzIntro() {
        FireLog.i(this, "Show - Onboarding Wifi 5Ghz intro.");
        showFragmentBackStacked(OnboardingWifi5GhzIntroFragment.newInstance(), ID_CONTAINER_VIEW);
    }

    @Override
    public void showWifi5GhzInstructions() {
        FireLog.i(this, "Show - Onboarding Wifi5Ghz Instructions.");
        showFragmentBackStacked(OnboardingGroupingWifiGuideFragment.newInstance(), ID_CONTAINER_VIEW);
    }

    private void startDisconnectedTimer() {
        // Emits once after DISCONNECTED_TIMEOUT seconds on the UI scheduler, so the callback can
        // touch views. If connected with the overlay still up, the screen is restored. Otherwise,
        // the lost view with its reconnect and quit buttons is shown.
        mDisconnectedTimer = Observable.timer(DISCONNECTED_TIMEOUT, TimeUnit.SECONDS, SchedulerProvider.get().ui()).subscribe(aLong -> {
            if (mDeviceConnected && isDisconnectedViewVisible()) {
                showSpeakerSuccessfulReconnect();
            } else {
                showSpeakerConnectionLost();
            }
        });
    }

    private void stopDisconnectedTimer() {
        if (mDisconnectedTimer != null) {
            // Unsubscribing cancels the pending emission. Resetting the field to null makes
            // repeated calls harmless.
            mDisconnectedTimer.unsubscribe();
            mDisconnectedTimer = null;
        }
    }

    @Override
    public int getContainerId() {
        return ID_CONTAINER_VIEW;
    }
}
