/*
 * newInstance puts the title and current on/off state in the arguments and the three listeners in
 * fields. onCreate applies the dialog style. onCreateView inflates and binds the layout, sets the
 * title and marks the current state. onStart stretches the window to full screen and sets its
 * animations. Each button logs the press, calls its listener and then dismisses; the on and off
 * buttons first update the selected state.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.logging.FireLog;

/**
 * Full-screen on/off chooser. The current state comes from the arguments, and the three listeners
 * are held in fields, so a copy rebuilt by the system closes at once.
 */
public class SpeakerControlToggleDialogFragment extends DialogFragment {

    public static final String TAG = SpeakerControlToggleDialogFragment.class.getSimpleName();
    private static final String ARG_TITLE = "arg_title";
    /**
     * true marks the on button as selected when the view is first shown, and false marks the off
     * button.
     */
    private static final String ARG_CURRENT_STATE = "arg_current_state";

    @BindView(R.id.speakerToggleModal)
    RelativeLayout mSpeakerToggleModal;

    @BindView(R.id.onButton)
    Button mOnButton;

    @BindView(R.id.offButton)
    Button mOffButton;

    @BindView(R.id.speakerToggleModalCloseButton)
    ImageButton mToggleModalCloseButton;

    @BindView(R.id.modalTitle)
    TextView mModalTitle;

    /**
     * Any of the three listeners may be null, and then its button only logs and dismisses.
     */
    private View.OnClickListener mOnClickedListener;
    private View.OnClickListener mOffClickedListener;
    private View.OnClickListener mCloseClickedListener;

    public static SpeakerControlToggleDialogFragment newInstance(String title,
                                                                 boolean currentState,
                                                                 View.OnClickListener onClickedListener,
                                                                 View.OnClickListener offClickedListener,
                                                                 View.OnClickListener closeClickedListener) {

        SpeakerControlToggleDialogFragment fragment = new SpeakerControlToggleDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_CURRENT_STATE, currentState);
        fragment.setArguments(args);

        fragment.mOnClickedListener = onClickedListener;
        fragment.mOffClickedListener = offClickedListener;
        fragment.mCloseClickedListener = closeClickedListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with false applies its layout parameters without attaching the
        // view, because the dialog attaches the view itself.
        View root = inflater.inflate(R.layout.view_speaker_toggle_modal, container, false);
        ButterKnife.bind(this, root);

        // A null title gives an empty TextView rather than an error.
        mModalTitle.setText(getArguments().getString(ARG_TITLE));

        // This needs the bound buttons, so it can only run after ButterKnife.bind.
        setOnOffButtonState(getArguments().getBoolean(ARG_CURRENT_STATE));

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.speaker_control_toggle_dialog);
        // The listeners live only in fields, so a copy that the system rebuilds could not pass a
        // choice on: it closes, and the controls can open it again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            // The failure is only logged at debug level, and nothing is shown.
            Log.d(TAG, "Can't show DialogFragment", exception);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog. The window changes are
        // then skipped instead of throwing.
        if (null == getDialog()) {
            return;
        }
        // This runs after super.onStart has shown the dialog, so it replaces the window's size at
        // that point. MATCH_PARENT in both directions makes the dialog fill the screen.
        getDialog().getWindow().setWindowAnimations(R.style.enter_exit_dialog_animation);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @OnClick(R.id.onButton)
    public void onOnButtonPressed() {
        FireLog.i(this, "USER - Pressed on button.");
        // The selection changes before the listener runs, so the button handed to the listener
        // already shows its new state.
        setOnOffButtonState(true);

        if (mOnClickedListener != null) {
            mOnClickedListener.onClick(mOnButton);
        }

        // Dismissal comes after the listener returns, which is the reverse of the order in the
        // options modal.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.offButton)
    public void onOffButtonPressed() {
        FireLog.i(this, "User - Pressed Off button.");
        setOnOffButtonState(false);


        if (mOffClickedListener != null) {
            mOffClickedListener.onClick(mOffButton);
        }
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.speakerToggleModalCloseButton)
    public void onClosePressed() {
        // Closing changes no selection and only reports the close button to its listener.
        FireLog.i(this, "User - Pressed Closed Button.");
        if (mCloseClickedListener != null) {
            mCloseClickedListener.onClick(mToggleModalCloseButton);
        }
        dismissAllowingStateLoss();
    }

    private void setOnOffButtonState(boolean isOnState) {
        // The two values are always opposite, so exactly one of the two buttons is selected at a
        // time.
        mOffButton.setSelected(!isOnState);
        mOnButton.setSelected(isOnState);
    }
}
