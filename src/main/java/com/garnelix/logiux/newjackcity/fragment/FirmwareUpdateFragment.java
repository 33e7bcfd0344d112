/*
 * Shows the firmware update screen for one speaker address and turns presenter calls into screen
 * states. The presenter is built from the address argument and drives the screen through the show
 * methods; button clicks and dialog buttons call back into it. Most show methods first stop the
 * timed effects, then set the text and visibility of every bound view, so each of those states is
 * drawn in full. Two timed effects share the view: a Handler loop that cycles progress titles
 * while downloading and installing, and a pulse animator on the charging image. State changes and
 * onStop end them, and onCreateView shows the checking state as soon as the views are bound.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.OnboardingActivity;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.ChangeBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeInBackgroundEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.VerticalOrientedDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;
import com.garnelix.logiux.newjackcity.presenter.IFirmwareUpdatePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.FirmwareUpdatePresenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.view.IFirmwareUpdateView;
import com.garnelix.ue.centurion.connection.ConnectionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirmwareUpdateFragment extends NJCFragment<IFirmwareUpdatePresenter>
        implements IFirmwareUpdateView, ISpeakerDisconnectHandler
{
    /**
     * Key under which newInstance stores the speaker address. Both onCreateView and
     * createPresenter read it back, and a fragment created with no arguments would make
     * getArguments() return null and those reads throw.
     */
    public static final String ARG_ADDRESS = "address";
    /**
     * Delay in milliseconds between title changes, as passed to Handler.postDelayed. With three
     * titles, one full round takes 15 seconds.
     */
    private static final long PROGRESS_TEXT_CYCLE_INTERVAL = 5000;
    private static final int CHARGE_PULSE_ANIMATION_TIME = 1000; // millis

    @BindView(R.id.titleView)
    TextView mTitleView;

    @BindView(R.id.descriptionView)
    TextView mDescriptionView;

    @BindView(R.id.backgroundView)
    View mBackgroundView;

    @BindView(R.id.progressLayout)
    RelativeLayout mProgressLayout;

    @BindView(R.id.speakerImage)
    ImageView mSpeakerImageView;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.progressText)
    TextView mProgressText;

    @BindView(R.id.progressPercentageText)
    TextView mProgressPercentageText;

    @BindView(R.id.finishButton)
    Button mFinishButton;

    @BindView(R.id.skipButton)
    View mSkipButton;

    @BindView(R.id.completeAnimationView)
    LottieAnimationView mComplateAnimationView;

    @BindView(R.id.disclaimerText)
    TextView mDisclaimerText;

    @BindView(R.id.installUpdateButton)
    Button mInstallUpdateButton;

    @BindView(R.id.updateRequiredLayout)
    RelativeLayout mUpdateRequiredLayout;

    @BindView(R.id.chargingImage)
    ImageView mProgressChargingImage;

    /**
     * Kept so showUpdateFailedAgain can tell whether its earlier dialog is still on screen.
     * showUpdateFailed does not store its dialog here.
     */
    private DialogFragment mUpdateFailedAgainDialog;

    /**
     * Created in onCreateView for the charging image and null until then, which is why the start
     * and stop helpers check it for null.
     */
    private ObjectAnimator mChargePulseAnimation;

    /**
     * Titles currently being cycled. startProgressTextCycling refills the list, and it is never
     * emptied once filled because an empty array returns before clear().
     */
    private List<String> mCycledProgressText = new ArrayList<>();
    /**
     * Position in mCycledProgressText of the title on screen. It is reset to 0 only when cycling
     * starts from the stopped state.
     */
    private int mProgressTextIndex = 0;
    /**
     * A Handler built with no Looper argument uses the Looper of the thread that constructs the
     * fragment, so the title runnable runs on that thread.
     */
    private final Handler mProgressTextHandler = new Handler();
    /**
     * True from the first posted title until stopProgressTextCycling runs. showDownloading and
     * showInstalling read it so that repeated calls do not restart the cycle.
     */
    private boolean mIsCyclingProgressText = false;
    /**
     * Self-rescheduling tick: it advances the index with wrap-around, shows that title and posts
     * itself again, repeating until removeCallbacks drops the pending post. With three titles the
     * index goes 1, 2, 0 at 5, 10 and 15 seconds. The modulo needs a non-empty list, which
     * startProgressTextCycling guarantees before the first post.
     */
    private final Runnable mProgressTextRunnable = () -> {
        mProgressTextIndex = (mProgressTextIndex + 1) % mCycledProgressText.size();
        final String title = mCycledProgressText.get(mProgressTextIndex);
        FireLog.i(this, "UI - Updating progress title: %s", title);
        mProgressText.setText(title);
        // Inside the lambda, this is the fragment, so the repost uses the same Runnable instance
        // that removeCallbacks later matches.
        mProgressTextHandler.postDelayed(this.mProgressTextRunnable, PROGRESS_TEXT_CYCLE_INTERVAL);
    };

    /**
     * Stores the address as the only argument. checkNotNull throws NullPointerException for a null
     * address, so the later getString reads never get null from this path.
     */
    public static FirmwareUpdateFragment newInstance(String address) {
        FirmwareUpdateFragment firmwareUpdateFragment = new FirmwareUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, Preconditions.checkNotNull(address));
        firmwareUpdateFragment.setArguments(args);

        return firmwareUpdateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_firmware_update, container, false);
        ButterKnife.bind(this, rootView);

        // Draws the checking state right after binding. This runs before mChargePulseAnimation is
        // created, so stopChargeAnimation sees null here and relies on its null check.
        showCheckingForUpdate();

        mChargePulseAnimation = createChargingPulseAnimation(mProgressChargingImage);

        String address =  getArguments().getString(FirmwareUpdateFragment.ARG_ADDRESS);
        // The finish button reads "done" only when the address is neither a known device nor a
        // connected SPP speaker; either condition alone gives "next". setFinishButtonText may
        // replace this label later.
        if (!DeviceChronicler.get().isDeviceKnown(address)
                && !BTUtils.isSPPSpeakerConnected(address)) {
            mFinishButton.setText(R.string.firmware_update_done_button_text);
        } else {
            mFinishButton.setText(R.string.general_next);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posts a fade-in of the background once the view exists. The show methods post
        // ChangeBackgroundEvent for later changes.
        NJCEventBus.get().post(new FadeInBackgroundEvent(R.drawable.background_image));
    }

    @Override
    protected IFirmwareUpdatePresenter createPresenter() {
        // Uses the same address argument that onCreateView reads, so the view and the presenter
        // work on the same speaker.
        return new FirmwareUpdatePresenter(getArguments().getString(ARG_ADDRESS));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to be an AppCompatActivity; the check only skips hosts whose
        // support action bar is null. The bar is hidden here and shown again in onStop, so it is
        // hidden only while the fragment is started.
        if (isActionBarSupported()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isActionBarSupported()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        // Removes the pending title post so the handler does not change the text while the
        // fragment is stopped. Cycling resumes only when a downloading or installing state is
        // shown again.
        stopProgressTextCycling();
    }

    private boolean isActionBarSupported() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar() != null;
    }

    @OnClick(R.id.finishButton)
    void onFinishButtonPressed() {
        // Logs the label as currently shown, which is "done" or "next" depending on onCreateView
        // and setFinishButtonText.
        FireLog.i(this, "USER - Pressed %s button", mFinishButton.getText().toString());
        this.mPresenter.onFinishPressed();
    }

    @OnClick(R.id.installUpdateButton)
    public void onInstallUpdateButtonPressed() {
        FireLog.i(this, "USER - Pressed %s button.", mInstallUpdateButton.getText().toString());
        this.mPresenter.onInstallUpdatePressed();
    }

    @Override
    public boolean onBackPressed() {
        // The return value comes straight from the presenter. Showing the back-navigation alert is
        // a separate call the presenter makes on this view.
        return mPresenter.shouldPreventBackNavigation();
    }

    @Override
    public void updateSpeakerColor(int colorId) {
        FireLog.i(this, "Updating UI for speaker color: %d.", colorId);

        // DeviceColourHelper maps colorId to a drawable. The image is made visible only by
        // showBatteryNeedsToCharge, and showBatteryCharging leaves its visibility as it was.
        mSpeakerImageView.setImageResource(DeviceColourHelper.getSpeakerColor(colorId).getImageResId());
    }

    @Override
    public void showUpToDate() {
        // Like most states, this one stops both timed effects before setting every bound view, so
        // the result does not depend on the state shown before.
        FireLog.i(this, "UI - Up to date view.");
        stopChargeAnimation();
        this.stopProgressTextCycling();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_up_to_date);
        mDescriptionView.setText(R.string.firmware_update_description_up_to_date);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mComplateAnimationView.setVisibility(View.VISIBLE);
        mProgressChargingImage.setVisibility(View.GONE);
        mProgressText.setText(R.string.firmware_update_progress_up_to_date);
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.VISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.GONE);
        mProgressPercentageText.setVisibility(View.GONE);

        // Starts the Lottie completion animation only after its view has been made visible above.
        mComplateAnimationView.playAnimation();
    }

    @Override
    public void showWiFiReconnect() {
        // Stops both timed effects and leaves all texts and visibilities as the previous state set
        // them.
        FireLog.i(this, "UI - WiFi reconnection");
        stopChargeAnimation();
        this.stopProgressTextCycling();
    }

    @Override
    public void showCheckingForUpdate() {
        FireLog.i(this, "UI - Checking for updates view.");
        stopChargeAnimation();
        this.stopProgressTextCycling();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_checking_for_updates);
        mDescriptionView.setText(R.string.firmware_update_description_checking_for_updates);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.GONE);
        mProgressText.setText(R.string.firmware_update_progress_checking_for_updates);
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.INVISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.GONE);
        mProgressPercentageText.setVisibility(View.GONE);
    }

    @Override
    public void showDownloading() {
        FireLog.i(this, "UI - Downloading view.");
        // The guard keeps repeated downloading calls from restarting the cycle at index 0. When
        // cycling is not yet running, the text set here stays only if the downloading array is
        // empty; otherwise the first title replaces it at once. When cycling is already running,
        // even from another state, the current titles keep cycling.
        if (!this.mIsCyclingProgressText) {
            mProgressText.setText(R.string.firmware_update_progress_downloading);
            this.startProgressTextCycling(getResources().getStringArray(R.array.firmware_update_titles_downloading));
        }
        // Title cycling is not stopped here, so repeated downloading calls leave it running.
        stopChargeAnimation();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_downloading);
        mDescriptionView.setText(R.string.firmware_update_description_downloading);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.GONE);
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.INVISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.VISIBLE);
        mDisclaimerText.setText(R.string.firmware_update_disclaimer_downloading);
        mProgressPercentageText.setVisibility(View.GONE);
    }

    @Override
    public void showInstalling() {
        FireLog.i(this, "UI - Installing view.");
        // Same guard as in showDownloading. If the downloading cycle is still running when
        // installing is shown, its titles stay and the installing array is not loaded.
        if (!this.mIsCyclingProgressText) {
            this.startProgressTextCycling(getResources().getStringArray(R.array.firmware_update_titles_installing));
        }
        stopChargeAnimation();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_installing);
        mDescriptionView.setText(R.string.firmware_update_description_installing);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.GONE);
        // This is set after cycling has started, so it replaces the first cycled title. Five
        // seconds later the runnable shows index 1, and index 0 appears only once the cycle wraps.
        mProgressText.setText(R.string.firmware_update_progress_installing);
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.INVISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.VISIBLE);
        mDisclaimerText.setText(R.string.firmware_update_disclaimer_installing);
        // The percentage text is visible only in this state; showInstallingProgress fills it.
        mProgressPercentageText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInstallingProgress(final int progress) {
        // Formats the value through the general_percentage string. Only the text changes, so calls
        // outside the installing state update a hidden view.
        mProgressPercentageText.setText(getString(R.string.general_percentage, progress));
    }

    @Override
    public void showRestarting() {
        FireLog.i(this, "UI - Restarting view.");
        stopChargeAnimation();
        this.stopProgressTextCycling();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_restarting);
        mDescriptionView.setText(R.string.firmware_update_description_restarting);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.GONE);
        mProgressText.setText(R.string.firmware_update_progress_restarting);
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.INVISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.VISIBLE);
        mDisclaimerText.setText(R.string.firmware_update_disclaimer_restarting);
        mProgressPercentageText.setVisibility(View.GONE);
    }

    @Override
    public void showUpdateAvailable() {
        FireLog.i(this, "UI - Update Available view.");
        stopChargeAnimation();
        this.stopProgressTextCycling();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_update_available);
        mDescriptionView.setText(R.string.firmware_update_description_update_available);
        mProgressLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.GONE);
        // The progress layout is gone in this state, so its text is cleared.
        mProgressText.setText("");
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.VISIBLE);
        mFinishButton.setVisibility(View.INVISIBLE);
        // The presenter decides whether skipping is allowed. INVISIBLE keeps the button's layout
        // space, so the layout does not shift either way.
        mSkipButton.setVisibility(mPresenter.canSkipOta() ? View.VISIBLE : View.INVISIBLE);
        mDisclaimerText.setVisibility(View.GONE);
        mProgressPercentageText.setVisibility(View.GONE);
    }

    @Override
    public void showUpdateSuccessful() {
        FireLog.i(this, "UI - Up to date view.");
        stopChargeAnimation();
        this.stopProgressTextCycling();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.drawable.background_image));
        mTitleView.setText(R.string.firmware_update_title_update_successful);
        mDescriptionView.setText(R.string.firmware_update_description_update_successful);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mComplateAnimationView.setVisibility(View.VISIBLE);
        mProgressChargingImage.setVisibility(View.GONE);
        mProgressText.setText(R.string.firmware_update_progress_update_successful);
        mSpeakerImageView.setVisibility(View.GONE);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.VISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.GONE);
        mProgressPercentageText.setVisibility(View.GONE);

        // This state sets the same visibilities as showUpToDate and differs only in its title,
        // description and progress texts.
        mComplateAnimationView.playAnimation();
    }

    @Override
    public void showBatteryNeedsToCharge() {
        FireLog.i(this, "UI - Update Battery charging View.");
        stopChargeAnimation();
        this.stopProgressTextCycling();
        // Both battery states use a black background, unlike the background_image that the other
        // states post.
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));
        mTitleView.setText(R.string.firmware_update_title_battery_charging);
        mDescriptionView.setText(R.string.firmware_update_description_battery_charging);
        // INVISIBLE keeps the progress layout's space while the speaker image and the
        // update-required layout are shown.
        mProgressLayout.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.INVISIBLE);
        mProgressText.setText(R.string.firmware_update_progress_battery_charging);
        mSpeakerImageView.setVisibility(View.VISIBLE);
        mUpdateRequiredLayout.setVisibility(View.VISIBLE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.INVISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.GONE);
        mProgressPercentageText.setVisibility(View.GONE);
    }

    @Override
    public void showBatteryCharging() {
        FireLog.i(this, "UI - Update Battery charging View.");
        // Unlike the other states, this one does not stop the pulse first and leaves the speaker
        // image as the previous state set it. The pulse starts last, after the charging image is
        // visible, and repeated calls do not restart it because startChargeAnimation skips a
        // running animator.
        this.stopProgressTextCycling();
        NJCEventBus.get().post(new ChangeBackgroundEvent(R.color.black));
        mTitleView.setText(R.string.firmware_update_title_battery_charging);
        mDescriptionView.setText(R.string.firmware_update_description_battery_charging);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mComplateAnimationView.setVisibility(View.GONE);
        mProgressChargingImage.setVisibility(View.VISIBLE);
        mProgressText.setText(R.string.firmware_update_progress_battery_charging);
        mUpdateRequiredLayout.setVisibility(View.GONE); //only for battery charging
        mInstallUpdateButton.setVisibility(View.GONE);
        mFinishButton.setVisibility(View.INVISIBLE);
        mSkipButton.setVisibility(View.INVISIBLE);
        mDisclaimerText.setVisibility(View.GONE);
        mProgressPercentageText.setVisibility(View.GONE);
        startChargeAnimation();
    }

    @Override
    public void showBackNavigationAlert() {
        FireLog.i(this, "UI - Showing back navigation alert.");
        final AlertDialog backAlert = AlertFactory.createAlert(getContext(),
                                 getString(R.string.firmware_update_back_navigation_alert_title),
                                 getString(R.string.firmware_update_back_navigation_alert_message));
        // The alert is shown first and styled afterwards, the same order every AlertDialog here
        // uses.
        backAlert.show();
        AlertFactory.applyStyle(getContext(), backAlert);
    }

    @Override
    public void showUpdateFailed(final int errorCode) {
        // Builds and shows a new dialog on every call, with no check for one already showing. Its
        // buttons are help, change Wi-Fi and retry, in that order, and each forwards to the
        // presenter.
        AlertFactory.createVerticalButtonsOrientedAlert(getString(R.string.firmware_update_error_title),
                getString(R.string.firmware_update_error_message_connection_failed),
                new Pair<>(getString(R.string.general_help),
                           (View.OnClickListener) view -> mPresenter.onHelpAfterError()),
                new Pair<>(getString(R.string.firmware_update_error_action_change_wifi),
                           (View.OnClickListener) view -> mPresenter.onWifiChangePressed()),
                new Pair<>(getString(R.string.firmware_update_error_action_retry),
                           (View.OnClickListener) view -> mPresenter.onTryAgainAfterError()))
                .show(getChildFragmentManager(), VerticalOrientedDialogFragment.TAG);
    }

    @Override
    public void showUpdateFailedAgain(final int errorCode) {
        // Returns early while the previous dialog is still showing, so repeated failures do not
        // stack dialogs. getDialog() is null before the DialogFragment creates its dialog and
        // after it is destroyed, so each null check covers a case where a new dialog may be shown.
        if (mUpdateFailedAgainDialog != null &&
                mUpdateFailedAgainDialog.getDialog() != null &&
                mUpdateFailedAgainDialog.getDialog().isShowing()) {
            return;
        }

        // Adds a "do later" button first, which forwards to onSkipAfterError. The remaining
        // buttons and their order match showUpdateFailed.
        mUpdateFailedAgainDialog = AlertFactory.createVerticalButtonsOrientedAlert(
                getString(R.string.firmware_update_error_title),
                getString(R.string.firmware_update_error_message_connection_failed),
                new Pair<>(getString(R.string.firmware_update_error_action_do_later),
                           (View.OnClickListener) view -> mPresenter.onSkipAfterError()),
                new Pair<>(getString(R.string.general_help),
                           (View.OnClickListener) view -> mPresenter.onHelpAfterError()),
                new Pair<>(getString(R.string.firmware_update_error_action_change_wifi),
                           (View.OnClickListener) view -> mPresenter.onWifiChangePressed()),
                new Pair<>(getString(R.string.firmware_update_error_action_retry),
                           (View.OnClickListener) view -> mPresenter.onTryAgainAfterError()));

        mUpdateFailedAgainDialog.show(getChildFragmentManager(), VerticalOrientedDialogFragment.TAG);
    }

    @Override
    public void showSkipUpdatePrompt() {
        // Uses the same title and message as the skip-button prompt, but offers retry or later.
        // Each listener dismisses the dialog before calling the presenter.
        final AlertDialog skipAlert = AlertFactory.createAlert(
                getContext(),
                getString(R.string.firmware_update_skip_update_prompt_title),
                getString(R.string.firmware_update_skip_update_prompt_message),
                false,
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_ok_retry),
                                                                   dialog -> {
                                                                       dialog.dismiss();
                                                                       mPresenter.onTryAgainAfterError();
                                                                   }),
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_later),
                                                                   dialog -> {
                                                                       dialog.dismiss();
                                                                       mPresenter.onSkipUpdateConfirmed();
                                                                   })
        );
        skipAlert.show();
        AlertFactory.applyStyle(getContext(), skipAlert);
    }

    @Override
    public void showHelp(int error) {
        // Passes the error value unchanged to whatever subscribes to ShowHelpEvent on the event
        // bus.
        NJCEventBus.get().post(new ShowHelpEvent(error));
    }

    @Override
    public boolean isOnboardingFlow() {
        // The onboarding flow is decided only by the class of the host activity.
        return getActivity() instanceof OnboardingActivity;
    }

    @OnClick(R.id.skipButton)
    public void onSkipButtonPressed() {
        FireLog.i(this, "USER - Pressed skip button.");

        // Confirming calls onSkipUpdateConfirmed. Cancel only dismisses the dialog and leaves the
        // update-available screen as it was.
        final AlertDialog skipAlert = AlertFactory.createAlert(
                getContext(),
                getString(R.string.firmware_update_skip_update_prompt_title),
                getString(R.string.firmware_update_skip_update_prompt_message),
                false,
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_ok),
                                                                   dialog -> {
                                                                       dialog.dismiss();
                                                                       mPresenter.onSkipUpdateConfirmed();
                                                                   }),
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_cancel),
                                                                   dialog -> {
                                                                       dialog.dismiss();
                                                                   }));
        skipAlert.show();
        AlertFactory.applyStyle(getContext(), skipAlert);
    }

    @Override
    public void setFinishButtonText(final ConnectionType connectionType) {
        // Only SPP and BLE change the label. Any other connection type, or null, keeps the text
        // chosen in onCreateView.
        if (connectionType == ConnectionType.SPP) {
            mFinishButton.setText(R.string.general_next);
        } else if (connectionType == ConnectionType.BLE) {
            mFinishButton.setText(R.string.firmware_update_done_button_text);
        }
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        // Delegates to the presenter, which holds the update state that decides this.
        return mPresenter.canHandleSpeakerDisconnected();
    }

    /**
     * Only when cycling is stopped does this show index 0 at once and schedule the first tick.
     * When cycling is already running, the new titles replace the old ones in place and the
     * running tick picks them up with its current index; the modulo keeps the index in range if
     * the list got shorter. An empty array changes nothing.
     */
    private void startProgressTextCycling(String[] titles) {
        if (titles.length == 0) {
            return;
        }

        mCycledProgressText.clear();
        mCycledProgressText.addAll(Arrays.asList(titles));

        if (!mIsCyclingProgressText) {
            mProgressTextIndex = 0;
            final String title = mCycledProgressText.get(mProgressTextIndex);
            FireLog.i(this, "UI - Updating progress title: %s", title);
            mProgressText.setText(title);
            mProgressTextHandler.postDelayed(mProgressTextRunnable, PROGRESS_TEXT_CYCLE_INTERVAL);
            mIsCyclingProgressText = true;
        }
    }

    private void stopProgressTextCycling() {
        // Removing the one pending post ends the loop, because the runnable reschedules itself
        // only when it runs. When nothing is pending, this just clears the flag.
        mProgressTextHandler.removeCallbacks(mProgressTextRunnable);
        mIsCyclingProgressText = false;
    }

    /**
     * Each holder has only an end value, so the animator moves the image from its current scale
     * and alpha to 0.8 scale and 0.6 alpha over 1000 ms. REVERSE with INFINITE repeat then plays
     * it back and forth, shrinking and fading, then growing and brightening, until it is
     * cancelled.
     */
    private ObjectAnimator createChargingPulseAnimation(ImageView imageView) {
        PropertyValuesHolder pulseScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
        PropertyValuesHolder pulseScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
        PropertyValuesHolder pulseAlpha = PropertyValuesHolder.ofFloat("alpha", 0.6f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView,
                                                                        pulseScaleX,
                                                                        pulseScaleY,
                                                                        pulseAlpha);
        animator.setDuration(CHARGE_PULSE_ANIMATION_TIME);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        return animator;
    }

    private void stopChargeAnimation() {
        if (mChargePulseAnimation != null &&
               mChargePulseAnimation.isRunning()) {
            // cancel() stops the animation where it is, leaving the image's scale and alpha at the
            // values reached so far.
            mChargePulseAnimation.cancel();
        }
    }

    private void startChargeAnimation() {
        // The running check keeps repeated showBatteryCharging calls from restarting the pulse in
        // the middle of a cycle.
        if (mChargePulseAnimation != null &&
                !mChargePulseAnimation.isRunning()) {
            mChargePulseAnimation.start();
        }
    }

    /**
     * Maps codes to message strings. Codes 0 and 6 share the general message, 1 through 5 each
     * have their own, and any other code returns the initial empty message. For example, codes 0
     * and 6 give the same text, and code 7 gives the empty one.
     */
    private String getErrorMessage(int errorCode) {
        String errorMessage = "";
        switch (errorCode) {
            case 1: {
                errorMessage = getString(R.string.firmware_update_error_message_battery_level_low);
                break;
            }

            case 0:
            case 6: {
                errorMessage = getString(R.string.firmware_update_error_message_general);
                break;
            }

            case 2: {
                errorMessage = getString(R.string.firmware_update_error_message_unable_to_check_for_update);
                break;
            }

            case 3: {
                errorMessage = getString(R.string.firmware_update_error_message_download_failed);
                break;
            }

            case 4: {
                errorMessage = getString(R.string.firmware_update_error_message_invalid_digital_signature);
                break;
            }

            case 5: {
                errorMessage = getString(R.string.firmware_update_error_message_connection_failed);
                break;
            }
        }

        return errorMessage;
    }

    /**
     * Code 3 gets its own title whatever secondTime is. Every other code gets the second-time
     * title when secondTime is true and the general error title otherwise. For example, (3, true)
     * and (3, false) both give the download-fail title, while (5, true) gives the second-time
     * title.
     */
    private String getErrorTitle(int errorCode, boolean secondTime) {
        // 3: download failed
        switch (errorCode) {
            case 3: {
                return getString(R.string.firmware_update_error_download_fail_title);
            }
        }

        if (secondTime) {
            return getString(R.string.firmware_update_error_second_time_title);
        } else {
            return getString(R.string.firmware_update_error_title);
        }
    }
}
