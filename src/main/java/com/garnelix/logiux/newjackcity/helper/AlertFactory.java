/*
 * Holds only static builders. Each shorter createAlert overload passes null for the buttons it
 * lacks and ends in the seven-argument version. Clicks on createAlert buttons, and on the input
 * alert's Cancel, go through onButton, which either hands the dialog to the listener or dismisses
 * it. The fragment builders only forward to the newInstance methods of NJCDialogFragment,
 * YesNoModalDialogFragment, OptionsModalDialogFragment and VerticalOrientedDialogFragment. Those
 * modals take View.OnClickListener, while AlertDialog buttons take AlertActionListener.
 */
package com.garnelix.logiux.newjackcity.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.dialog.NJCDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.OptionsModalDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.VerticalOrientedDialogFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;

/**
 * Builds the app's alerts. createAlert/createInputAlert return plain AlertDialogs that the caller
 * shows (and then styles with applyStyle); the create*DialogFragment methods return dialog
 * fragments that the caller shows with a FragmentManager. Buttons are given as (label, listener)
 * pairs; a null pair leaves the button out, a null listener makes the button only close the alert.
 */
public class AlertFactory {

    /**
     * Action of an alert button. It gets the dialog, so it can dismiss it.
     */
    public interface AlertActionListener {
        /**
         * onButton calls this instead of dismissing; the dialog is passed in so the action can
         * close it or act on it.
         */
        void onAction(DialogInterface dialog);
    }

    /**
     * Confirmation of an input alert, with the text the user typed.
     */
    public interface AlertInputListener {
        /**
         * value is the field's text when OK was pressed and may be empty. The dialog has already
         * been dismissed when this runs.
         */
        void onInput(DialogInterface dialog, String value);
    }

    /**
     * Static helpers only, so no instances can be made.
     */
    private AlertFactory() {
    }

    /**
     * A cancellable alert with a single OK button that closes it.
     */
    public static AlertDialog createAlert(Context context, String title, String message) {
        // DialogInterface::dismiss fits AlertActionListener's single method, which takes the
        // dialog, so OK simply closes the alert.
        return createAlert(context, title, message, true,
                new Pair<>(context.getString(R.string.general_ok), DialogInterface::dismiss));
    }

    public static AlertDialog createAlert(Context context,
                                          String title,
                                          String message,
                                          boolean cancellable,
                                          Pair<String, AlertActionListener> positiveButton) {
        // Null for the negative and neutral pairs leaves those buttons out.
        return createAlert(context, title, message, cancellable, positiveButton, null, null);
    }

    public static AlertDialog createAlert(Context context,
                                          String title,
                                          String message,
                                          boolean cancellable,
                                          Pair<String, AlertActionListener> positiveButton,
                                          Pair<String, AlertActionListener> negativeButton) {
        return createAlert(context, title, message, cancellable, positiveButton, negativeButton, null);
    }

    public static AlertDialog createAlert(Context context,
                                          String title,
                                          String message,
                                          boolean cancellable,
                                          Pair<String, AlertActionListener> positiveButton,
                                          Pair<String, AlertActionListener> negativeButton,
                                          Pair<String, AlertActionListener> neutralButton) {
        // Every alert built here uses the Theme_NJC_Alert style.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_NJC_Alert);

        // isEmpty is true for null and "", so either one leaves the title out instead of showing a
        // blank line; the message check works the same way.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // With cancellable false, Back and outside taps do not close the alert; only a button
        // does.
        builder.setCancelable(cancellable);

        if (positiveButton != null) {
            // The which argument is ignored because each button gets its own lambda, and that
            // lambda captures its own pair.
            builder.setPositiveButton(positiveButton.first, (dialog, which) -> onButton(dialog, positiveButton.second));
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.first, (dialog, which) -> onButton(dialog, negativeButton.second));
        }
        if (neutralButton != null) {
            builder.setNeutralButton(neutralButton.first, (dialog, which) -> onButton(dialog, neutralButton.second));
        }

        // The alert is returned without being shown; the caller shows it and then calls
        // applyStyle.
        return builder.create();
    }

    /**
     * Example: a positive pair of ("OK", null) reaches the else branch and dismisses. A non-null
     * listener is called instead, and this method skips its own dismiss.
     */
    private static void onButton(DialogInterface dialog, AlertActionListener listener) {
        if (listener != null) {
            listener.onAction(dialog);
        } else {
            dialog.dismiss();
        }
    }

    /**
     * An alert with one text field, prefilled with value. OK passes the typed text to onConfirm;
     * Cancel runs onCancel (or only closes the alert when it is null).
     */
    public static AlertDialog createInputAlert(Context context,
                                               String title,
                                               String message,
                                               String value,
                                               AlertInputListener onConfirm,
                                               AlertActionListener onCancel) {
        // The OK lambda captures this EditText and reads its text when the button is clicked.
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(value);
        // setText(null) leaves the field empty. setSelection runs only for a real value and puts
        // the cursor after its last character, e.g. index 5 for "Alpha".
        if (value != null) {
            input.setSelection(value.length());
        }

        // Padding of 20 dp on the left and right, converted to pixels by Dimensions.dpToPx, keeps
        // the field away from the dialog edges. The FrameLayout wrapper carries that padding
        // around the EditText.
        int padding = Dimensions.dpToPx(context.getResources(), 20);
        FrameLayout container = new FrameLayout(context);
        container.setPadding(padding, 0, padding, 0);
        container.addView(input);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_NJC_Alert)
                .setView(container)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.general_ok), (dialog, which) -> {
                    // The dialog is dismissed before onConfirm runs. With a null onConfirm, OK
                    // only closes the alert and drops the text.
                    dialog.dismiss();
                    if (onConfirm != null) {
                        onConfirm.onInput(dialog, input.getText().toString());
                    }
                })
                .setNegativeButton(context.getString(R.string.general_cancel), (dialog, which) -> onButton(dialog, onCancel));

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        return builder.create();
    }

    /**
     * Colours the buttons of a shown alert (buttons exist only after show()).
     */
    public static void applyStyle(Context context, AlertDialog alertDialog) {
        int color = ContextCompat.getColor(context, R.color.alert_button_text);
        // All three button slots are tried. getButton returns null for a button that was never
        // set, and the check skips it, so a one-button alert colours only its positive button.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = alertDialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    /**
     * Fragment counterpart of the one-button createAlert; the missing negative and neutral buttons
     * go to NJCDialogFragment.newInstance as null.
     */
    public static NJCDialogFragment createDialogFragment(String title,
                                                         String message,
                                                         boolean cancellable,
                                                         Pair<String, AlertActionListener> positiveButton) {
        return NJCDialogFragment.newInstance(title, message, cancellable, positiveButton, null, null);
    }

    public static NJCDialogFragment createDialogFragment(String title,
                                                         String message,
                                                         boolean cancellable,
                                                         Pair<String, AlertActionListener> positiveButton,
                                                         Pair<String, AlertActionListener> negativeButton) {
        return NJCDialogFragment.newInstance(title, message, cancellable, positiveButton, negativeButton, null);
    }

    public static YesNoModalDialogFragment createYesNoDialogFragment(int titleId,
                                                                     int messageId,
                                                                     int yesButtonTextId,
                                                                     int noButtonTextId,
                                                                     View.OnClickListener onYes,
                                                                     View.OnClickListener onNo) {
        return YesNoModalDialogFragment.newInstance(titleId, messageId, yesButtonTextId, noButtonTextId, onYes, onNo);
    }

    public static YesNoModalDialogFragment createYesNoDialogFragment(String title,
                                                                     String message,
                                                                     int yesButtonTextId,
                                                                     int noButtonTextId,
                                                                     View.OnClickListener onYes,
                                                                     View.OnClickListener onNo) {
        return YesNoModalDialogFragment.newInstance(title, message, yesButtonTextId, noButtonTextId, onYes, onNo);
    }

    /**
     * The yes/no modal with its second button hidden.
     */
    public static YesNoModalDialogFragment createYesOnlyDialogFragment(String title,
                                                                       String message,
                                                                       int buttonTextId,
                                                                       View.OnClickListener onButton) {
        // A no-button id of 0 hides the second button, so its null listener is never reached.
        return YesNoModalDialogFragment.newInstance(title, message, buttonTextId, 0, onButton, null);
    }

    /**
     * The button labels are string resource ids, while the title is plain text.
     */
    public static OptionsModalDialogFragment createOptionsDialogFragment(String title,
                                                                         int topButtonTextId,
                                                                         int bottomButtonTextId,
                                                                         View.OnClickListener onTopButton,
                                                                         View.OnClickListener onBottomButton) {
        return OptionsModalDialogFragment.newInstance(title, topButtonTextId, bottomButtonTextId, onTopButton, onBottomButton);
    }

    /**
     * A modal with its buttons stacked from top to bottom in the given order.
     */
    @SafeVarargs
    public static VerticalOrientedDialogFragment createVerticalButtonsOrientedAlert(String title,
                                                                                   String message,
                                                                                   Pair<String, View.OnClickListener>... buttons) {
        // The varargs array is passed straight through, so the pairs stay in the caller's order;
        // with no pairs the modal shows no buttons.
        return VerticalOrientedDialogFragment.newInstance(title, message, buttons);
    }
}
