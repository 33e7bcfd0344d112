/*
 * Shows a dialog for a failed device operation that the user cannot cancel, with a title resource,
 * a message, and two buttons relabeled Retry and Get help. newInstance puts the title and message
 * into the arguments, and onCreateView reads them back after ButterKnife binds the views. Retry
 * only dismisses the dialog. Get help dismisses it and then opens a support web page, picking one
 * of two links from the connected device's hardware model, which is looked up asynchronously. show
 * is overridden so that a dialog requested after state saving is still added, and a failure to add
 * it is only logged.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;

/**
 * DialogFragment that shows up when there is an error during a Centurion operation
 */
public class CenturionErrorModalDialogFragment extends DialogFragment {

    public static final String TAG = CenturionErrorModalDialogFragment.class.getSimpleName();

    /**
     * Keys into the arguments bundle, written only by newInstance and read in onCreateView.
     */
    private static final String ARG_TITLE_ID = "ARG_TITLE_ID";
    private static final String ARG_ERROR_MESSAGE = "ARG_MESSAGE_ID";

    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.message)
    TextView mMessageView;

    @BindView(R.id.yes_button)
    Button mYesButton;

    @BindView(R.id.no_button)
    Button mNoButton;

    public CenturionErrorModalDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Create a new instance of this fragment.
     *
     * @return A new instance of this Fragment
     */
    public static CenturionErrorModalDialogFragment newInstance(@StringRes int titleRes, String message) {
        // Title and message go into the arguments rather than fields, so the framework restores
        // them when it recreates the fragment.
        CenturionErrorModalDialogFragment fragment = new CenturionErrorModalDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleRes);
        args.putString(ARG_ERROR_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's own title bar; the layout's title view shows the title instead.
        setStyle(STYLE_NO_TITLE, R.style.ModalDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yes_no_modal_dialog, null);
        ButterKnife.bind(this, view);

        // Precondition: the fragment must be built through newInstance, because the public
        // constructor alone leaves getArguments null.
        mTitleView.setText(getArguments().getInt(ARG_TITLE_ID));
        mMessageView.setText(getArguments().getString(ARG_ERROR_MESSAGE));
        // The yes/no layout is reused with its buttons relabeled: yes becomes retry and no becomes
        // get help.
        mYesButton.setText(R.string.general_retry);
        mNoButton.setText(R.string.general_get_help);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back presses and touches outside the dialog do not close it, so it leaves only through
        // one of the two buttons.
        setCancelable(false);
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Replaces DialogFragment.show so the add is committed with commitAllowingStateLoss, which
        // does not throw when the host's state is already saved. The dialog may then be missing
        // after a restore.
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            // Any IllegalStateException that is still thrown is logged, and the dialog is simply
            // not shown.
            Log.d(TAG, "Can't show DialogFragment", ise);
        }
    }

    @OnClick(R.id.yes_button)
    void onPositiveButtonPressed() {
        // Nothing in this class repeats the failed operation; retry only closes the dialog.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.no_button)
    void onNegativeButtonPressed() {
        // Dismissal comes first. openUrlForModal opens the link through the application context,
        // so a hardware-info reply that arrives after the removal still opens it.
        dismissAllowingStateLoss();

        openSupportLink();
    }

    private void openSupportLink() {
        // The model lookup needs a connected device; each path ends in exactly one openUrlForModal
        // call.
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        if (connectedDevice != null) {
            // The model is fetched asynchronously. On success it is passed as the modal number; on
            // error 6 is passed, the same as when no device is connected.
            connectedDevice.getHardwareInfo()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(hardwareInfo -> openUrlForModal(hardwareInfo.getModel()),
                            error -> openUrlForModal(6));
        } else {
            openUrlForModal(6);
        }
    }

    /**
     * Only model 5 selects the megablast link, and any other value, including 6, keeps the blast
     * link. For example, model 5 gives support_megablast_link and model 3 gives
     * support_blast_link.
     */
    private void openUrlForModal(int modal) {
        Context applicationContext = NJCApplication.getInstance();
        String link = applicationContext.getString(R.string.support_blast_link);
        if (modal == 5) {
            link = applicationContext.getString(R.string.support_megablast_link);
        }

        Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Started from the application context, outside any activity task.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no installed app can handle the VIEW intent, nothing is started and no error is
        // shown, which avoids ActivityNotFoundException.
        if (sendIntent.resolveActivity(applicationContext.getPackageManager()) != null) {
            applicationContext.startActivity(sendIntent);
        }
    }
}
