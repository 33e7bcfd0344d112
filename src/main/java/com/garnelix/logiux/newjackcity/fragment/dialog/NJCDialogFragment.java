/*
 * newInstance fills the arguments and the three button fields, and onCreate applies the alert
 * theme. onCreateDialog reads both to build an AlertDialog that shows only the parts that are set.
 * Each button tap hands the dialog to that button's listener. show adds the fragment with a commit
 * that tolerates state loss and only logs an IllegalStateException. isShowing reports whether the
 * built dialog is on screen.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

/**
 * Alert dialog with an optional title, an optional message and up to three buttons. Title, message
 * and the cancellable flag go in the arguments bundle. Button labels and listeners are held in
 * fields, not in the arguments, so a copy rebuilt by the system closes at once.
 */
public class NJCDialogFragment extends DialogFragment {
    /**
     * Used as the log tag in show.
     */
    public static final String TAG = NJCDialogFragment.class.getSimpleName();
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_CANCELLABLE = "ARG_CANCELLABLE";
    /**
     * In each pair, first is the button label and second is its listener. A null pair leaves that
     * button off, and a null listener gives a button that only closes the dialog.
     */
    Pair<String, AlertFactory.AlertActionListener> mPositiveButton;
    Pair<String, AlertFactory.AlertActionListener> mNegativeButton;
    Pair<String, AlertFactory.AlertActionListener> mNeutralButton;

    public static NJCDialogFragment newInstance(String title,
                                                String message,
                                                boolean cancellable,
                                                Pair<String, AlertFactory.AlertActionListener> positiveButton,
                                                Pair<String, AlertFactory.AlertActionListener> negativeButton,
                                                Pair<String, AlertFactory.AlertActionListener> neutralButton) {
        NJCDialogFragment fragment = new NJCDialogFragment();
        fragment.mPositiveButton = positiveButton;
        fragment.mNegativeButton = negativeButton;
        fragment.mNeutralButton = neutralButton;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELLABLE, cancellable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_NJC_Alert);
        // The buttons live only in fields, so a copy that the system rebuilds would show none and,
        // when not cancellable, could not be closed: it closes at once.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are set only by newInstance. A fragment built any other way has none, and
        // these calls would throw a NullPointerException.
        String title = getArguments().getString(ARG_TITLE);
        String message = getArguments().getString(ARG_MESSAGE);
        // A missing key reads as false, that is, not cancellable.
        boolean cancellable = getArguments().getBoolean(ARG_CANCELLABLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_NJC_Alert);

        // isEmpty is true for both null and "", so either one leaves the title off.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            // The whole message is wrapped in a span that draws it with the bundled Roboto Regular
            // asset font.
            SpannableString spannableMessage = new SpannableString(message);
            spannableMessage.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(),
                    "fonts/Roboto-Regular.ttf")), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setMessage(spannableMessage);
        }

        builder.setCancelable(cancellable);


        // Each button's position comes from its role (negative, positive, neutral), not from the
        // order these builder calls run.
        if (mNegativeButton != null) {
            builder.setNegativeButton(mNegativeButton.first,
                    (dialog, which) -> {
                        // The listener is read when the button is tapped, not when it is set up.
                        // It receives the dialog itself, not the fragment.
                        if (mNegativeButton.second != null) {
                            mNegativeButton.second.onAction(dialog);
                        }
                    });
        }

        if (mPositiveButton != null) {
            builder.setPositiveButton(mPositiveButton.first,
                    (dialog, which) -> {
                        if (mPositiveButton.second != null) {
                            mPositiveButton.second.onAction(dialog);
                        }
                    });
        }
        if (mNeutralButton != null) {
            builder.setNeutralButton(mNeutralButton.first,
                    (dialog, which) -> {
                        if (mNeutralButton.second != null) {
                            mNeutralButton.second.onAction(dialog);
                        }
                    });
        }

        // Nothing else is set on the built dialog here, so it is returned as built.
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isShowing() {
        // getDialog is null before onCreateDialog and after the dialog is torn down. The null
        // check makes this return false then instead of throwing.
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets a show that comes after the host saved its state go through
        // instead of throwing. Such a dialog may not survive a restore.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            // If the transaction cannot be started or added, the failure is only logged at debug
            // level and nothing is shown.
            Log.d(TAG, "Can't show DialogFragment", ex);
        }
    }
}
