/*
 * Drives a Bluetooth pairing screen for the speaker whose address string arrives in the arguments.
 * It switches between three states (instructions, pairing in progress and paired) by toggling
 * three layouts and the toolbar buttons. The presenter chooses the state through
 * `showInstructions`, `showPairing` and `showPaired`, and reads the result back through
 * `isBluetoothPaired`. Button taps and back presses are forwarded to the presenter, which in turn
 * calls back here to open system settings, ask for skip confirmation, pop the back stack or post
 * work to the UI thread.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IBTPairingPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.BTPairingPresenter;
import com.garnelix.logiux.newjackcity.view.IBTPairingView;

public class BTPairingFragment extends NJCFragment<IBTPairingPresenter> implements IBTPairingView, ISpeakerDisconnectHandler {
    /**
     * Arguments key. Precondition: create the fragment through `newInstance`, since
     * `createPresenter` dereferences `getArguments()` to read it.
     */
    public static final String ARG_MAC_ADDRESS = "mac_address";

    @BindView(R.id.titleView)
    TextView mTitleView;
    @BindView(R.id.descriptionView)
    TextView mDescriptionView;
    @BindView(R.id.completeAnimationView)
    LottieAnimationView mCompleteAnimationView;
    @BindView(R.id.completionLayout)
    RelativeLayout mCompletionLayout;
    @BindView(R.id.goToSettingsButton)
    Button mGoToSettingsButton;
    @BindView(R.id.continueButton)
    Button mContinueButton;
    @BindView(R.id.pairingLayout)
    RelativeLayout mPairingLayout;
    @BindView(R.id.instructionsLayout)
    LinearLayout mInstructionsLayout;
    /**
     * Starts false. `showInstructions` sets it to false and `showPaired` to true, while
     * `showPairing` leaves it unchanged.
     */
    private boolean isBluetoothPaired;

    @BindView(R.id.toolbar_skip)
    TextView mSkipButton;

    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;

    @BindView(R.id.content_layout)
    LinearLayout mContentLayout;

    @BindView(R.id.toolbar)
    View mToolbar;

    public static BTPairingFragment newInstance(String macAddress) {
        BTPairingFragment fragment = new BTPairingFragment();
        Bundle args = new Bundle();
        // `checkNotNull` throws `NullPointerException` for a null address, so the error surfaces
        // when the fragment is created, not later when the presenter is built.
        args.putString(ARG_MAC_ADDRESS, Preconditions.checkNotNull(macAddress));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bt_pairing, container, false);
        ButterKnife.bind(this, view);
        // The back button is hidden on every inflation, so back navigation comes only through
        // `onBackPressed`.
        mBackButton.setVisibility(View.GONE);
        return view;
    }

    @OnClick(R.id.goToSettingsButton)
    public void onGoToSettingsButtonPressed() {
        // Logs the button's current label, so the log shows the text the user actually saw in the
        // active language.
        FireLog.i(this,"User - user pressed %s button.", mGoToSettingsButton.getText().toString());
        mPresenter.onGoToSettingsPressed();
    }

    @OnClick(R.id.continueButton)
    public void onContinueButtonPressed() {
        FireLog.i(this,"User - user pressed %s button.", mContinueButton.getText().toString());
        mPresenter.onContinuePressed();
    }

    @Override
    public boolean onBackPressed() {
        // The result is whatever the presenter returns; the fragment adds no logic of its own.
        return mPresenter.onBackPressed();
    }

    @Override
    public void showInstructions() {
        FireLog.i(this,"UI - show instructions view.");
        // Resetting the flag matters when the presenter returns to instructions after a completed
        // pairing.
        isBluetoothPaired = false;
        mTitleView.setText(R.string.bt_pairing_title);
        mSkipButton.setVisibility(View.VISIBLE);
        mGoToSettingsButton.setVisibility(View.VISIBLE);
        mCompletionLayout.setVisibility(View.GONE);
        mPairingLayout.setVisibility(View.GONE);
        mInstructionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openBluetoothSettings() {
        FireLog.i(this, "Show - System Bluetooth settings.");
        Intent intent = new Intent();
        // `ACTION_BLUETOOTH_SETTINGS` opens the system Bluetooth settings screen as a separate
        // activity, on top of this one.
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @OnClick(R.id.toolbar_skip)
    public void onSkipButtonPressed() {
        FireLog.i(this,"USER - Pressed skip button.");
        mPresenter.onSkipPressed();
    }

    @Override
    public void showPaired() {
        FireLog.i(this,"UI - show paired view.");
        isBluetoothPaired = true;
        mTitleView.setText(R.string.bt_pairing_complete_title);
        mDescriptionView.setText(R.string.bt_pairing_complete_description);
        mGoToSettingsButton.setVisibility(View.GONE);
        mPairingLayout.setVisibility(View.GONE);
        mCompletionLayout.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the skip button's space in the toolbar, unlike GONE, so the layout does
        // not shift between states.
        mSkipButton.setVisibility(View.INVISIBLE);
        mInstructionsLayout.setVisibility(View.GONE);
        // Starts the completion animation on every call, so calling `showPaired` twice plays it
        // again.
        mCompleteAnimationView.playAnimation();
    }

    @Override
    public void showPairing() {
        FireLog.i(this,"UI - show instructions view.");
        mTitleView.setText(R.string.bt_pairing_title);
        // Invisible views receive no clicks, so skip and settings cannot be triggered while
        // pairing runs.
        mSkipButton.setVisibility(View.INVISIBLE);
        mGoToSettingsButton.setVisibility(View.INVISIBLE);
        mCompletionLayout.setVisibility(View.GONE);
        mPairingLayout.setVisibility(View.VISIBLE);
        mInstructionsLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideSkipButton() {
        mSkipButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showSkipPairingConfirmation() {
        FireLog.i(this,"UI - show skip setup alert.");
        // Yes calls `onSkipConfirmed`; No calls `onGoToSettingsPressed`, the same path as the
        // settings button. The dialog is shown in the child fragment manager, so it belongs to
        // this fragment.
        AlertFactory.createYesNoDialogFragment(
                R.string.bt_pairing_skip_title,
                R.string.bt_pairing_skip_message,
                R.string.bt_pairing_skip_yes,
                R.string.bt_pairing_skip_no,
                view -> mPresenter.onSkipConfirmed(),
                view -> mPresenter.onGoToSettingsPressed())
                .show(getChildFragmentManager(), YesNoModalDialogFragment.TAG);
    }

    @Override
    public boolean isBluetoothPaired() {
        return isBluetoothPaired;
    }

    @Override
    public void popFragment() {
        // Pops from the manager that holds this fragment, not from the child manager used for the
        // dialog.
        getFragmentManager().popBackStack();
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // When the fragment is not added, the runnable is dropped without running, which also
        // avoids using a null activity.
        if (isAdded()) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    protected IBTPairingPresenter createPresenter() {
        // Reads the address stored by `newInstance` and gives it to a new presenter on each call.
        return new BTPairingPresenter(getArguments().getString(ARG_MAC_ADDRESS));
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        // Whether this screen handles a speaker disconnect is decided entirely by the presenter.
        return mPresenter.canHandleSpeakerDisconnected();
    }
}
