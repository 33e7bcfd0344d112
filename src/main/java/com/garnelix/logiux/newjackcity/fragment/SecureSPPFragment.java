/*
 * Hosts a pairing flow run by SecureSPPPresenter, which is built from the screen number and device
 * address passed through newInstance. The presenter drives this view: it toggles the progress
 * overlay, opens the system Bluetooth settings, reports success and asks for a timeout dialog.
 * Success hides progress, pops this fragment and then tells the presenter that pairing is done.
 * The timeout dialog is created once and reused; its retry and help actions call back into the
 * presenter, and cancelling it pops the fragment.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ISecureSPPPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.SecureSPPPresenter;
import com.garnelix.logiux.newjackcity.view.ISecureSPPView;

public class SecureSPPFragment extends NJCFragment<ISecureSPPPresenter> implements ISecureSPPView {

    /**
     * Argument keys written by newInstance and read in createPresenter.
     */
    public static final String KEY_SCREEN = "screenToLaunch";
    public static final String KEY_ADDRESS = "address";

    @BindView(R.id.progressView)
    public RelativeLayout progressLayout;

    private AlertDialog mPairingTimeoutErrorDialog;

    public static SecureSPPFragment newInstance(int screen, String address) {
        Bundle args = new Bundle();
        args.putInt(KEY_SCREEN, screen);
        args.putString(KEY_ADDRESS, address);
        SecureSPPFragment fragment = new SecureSPPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_secure_spp, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFlag(boolean b) {
        // Only while the fragment is visible, puts do_not_connect_on_resume set to true on the
        // host activity's intent.
        if (isVisible())
            getActivity().getIntent().putExtra("do_not_connect_on_resume", true);
    }

    @Override
    public void showSuccess() {
        // Order matters: progress is hidden, the fragment is popped synchronously, and only then
        // is the presenter told pairing is done.
        showProgress(false);
        popFragment();
        mPresenter.donePairing();
    }

    @Override
    protected ISecureSPPPresenter createPresenter() {
        // Reads the arguments set by newInstance; without them, getArguments() returns null and
        // the presenter cannot be built.
        return new SecureSPPPresenter(getArguments().getInt(KEY_SCREEN), getArguments().getString(KEY_ADDRESS));
    }

    @Override
    public void popFragment() {
        // popBackStackImmediate completes the pop before returning, instead of scheduling it.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void openBluetoothSettings() {
        FireLog.i(this, "Show - System Bluetooth settings.");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void showPairingTimeoutError() {
        FireLog.i(this, "UI - show timeout error");

        // Built lazily on the first timeout and reused afterwards.
        if (mPairingTimeoutErrorDialog == null) {
            mPairingTimeoutErrorDialog = createPairingTimeoutErrorDialog();
        }

        // The isShowing check keeps repeated timeout reports from showing the dialog again while
        // it is already on screen.
        if (!mPairingTimeoutErrorDialog.isShowing()) {
            mPairingTimeoutErrorDialog.show();
            AlertFactory.applyStyle(getContext(), mPairingTimeoutErrorDialog);
        }
    }

    private AlertDialog createPairingTimeoutErrorDialog() {
        // Each action dismisses the dialog before calling the presenter. The mPresenter null check
        // skips the call if no presenter is set when the button is tapped.
        AlertDialog dialog = AlertFactory.createAlert(getContext(),
                getString(R.string.bt_pairing_timeout_title),
                getString(R.string.bt_pairing_timeout_message),
                true,
                new Pair<>(getString(R.string.general_retry), (AlertFactory.AlertActionListener) alertDialog -> {
                    FireLog.i(SecureSPPFragment.this, "UI - retry pressed");
                    alertDialog.dismiss();
                    if (mPresenter != null) {
                        mPresenter.onRetryPressed();
                    }
                }),
                new Pair<>(getString(R.string.general_get_help), (AlertFactory.AlertActionListener) alertDialog -> {
                    FireLog.i(SecureSPPFragment.this, "UI - get help pressed");
                    alertDialog.dismiss();
                    if (mPresenter != null) {
                        mPresenter.onHelpPressed();
                    }
                }));

        // Only a cancel, such as a back press, pops the fragment. The dismiss() calls from the
        // buttons do not run this listener.
        dialog.setOnCancelListener(dialog1 -> popFragment());

        return dialog;
    }
}
