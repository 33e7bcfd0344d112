/*
 * Builds the modal's state in two steps. A newInstance overload puts the title and message into a
 * Bundle, either as text or as resource ids. create then adds the button label ids and stores the
 * two listeners on the instance. onCreateView reads the Bundle back, fills the views and routes
 * both buttons through onButtonPressed. The listeners live only in fields, so a fragment the
 * system re-creates has none, and its buttons then just dismiss it.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnelix.logiux.newjackcity.R;

/**
 * Modal with a title, a message and two buttons (yes on top of no) whose labels are string
 * resource ids. A no-button id of 0 leaves only the yes button. Either button dismisses the modal
 * and then runs its listener; back and outside taps do not close it. Title and message are given
 * as strings or as string resource ids. Listeners are held in fields, not in the arguments.
 */
public class YesNoModalDialogFragment extends NJCDialogFragment {
    public static final String TAG = YesNoModalDialogFragment.class.getSimpleName();

    /**
     * Each overload fills only one pair of keys. The other pair is absent, so getString returns
     * null and getInt returns 0, and setText treats both of these as unset.
     */
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TITLE_ID = "ARG_TITLE_ID";
    private static final String ARG_MESSAGE_ID = "ARG_MESSAGE_ID";
    private static final String ARG_YES_BUTTON_TEXT_ID = "ARG_YES_BUTTON_TEXT_ID";
    private static final String ARG_NO_BUTTON_TEXT_ID = "ARG_NO_BUTTON_TEXT_ID";

    /**
     * These are kept outside the Bundle, so they do not survive re-creation of the fragment.
     */
    private View.OnClickListener mYesButtonClickListener;
    private View.OnClickListener mNoButtonClickListener;

    public static YesNoModalDialogFragment newInstance(int titleId,
                                                       int messageId,
                                                       int yesButtonTextId,
                                                       int noButtonTextId,
                                                       View.OnClickListener onYesButtonClickListener,
                                                       View.OnClickListener onNoButtonClickListener) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_ID, titleId);
        args.putInt(ARG_MESSAGE_ID, messageId);
        return create(args, yesButtonTextId, noButtonTextId, onYesButtonClickListener, onNoButtonClickListener);
    }

    public static YesNoModalDialogFragment newInstance(String title,
                                                       String message,
                                                       int yesButtonTextId,
                                                       int noButtonTextId,
                                                       View.OnClickListener onYesButtonClickListener,
                                                       View.OnClickListener onNoButtonClickListener) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return create(args, yesButtonTextId, noButtonTextId, onYesButtonClickListener, onNoButtonClickListener);
    }

    /**
     * Shared tail of both overloads. It adds the button label ids to the caller's Bundle and sets
     * the listeners directly on the new instance.
     */
    private static YesNoModalDialogFragment create(Bundle args,
                                                   int yesButtonTextId,
                                                   int noButtonTextId,
                                                   View.OnClickListener onYesButtonClickListener,
                                                   View.OnClickListener onNoButtonClickListener) {
        YesNoModalDialogFragment fragment = new YesNoModalDialogFragment();
        fragment.mYesButtonClickListener = onYesButtonClickListener;
        fragment.mNoButtonClickListener = onNoButtonClickListener;
        args.putInt(ARG_YES_BUTTON_TEXT_ID, yesButtonTextId);
        // A no-button id of 0 hides that button in onCreateView. The yes id is passed to
        // setText(int) without a check, so it must name a real string resource.
        args.putInt(ARG_NO_BUTTON_TEXT_ID, noButtonTextId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the framework title bar; the layout has its own title view.
        setStyle(STYLE_NO_TITLE, R.style.ModalDialog);
    }

    /**
     * A plain dialog that holds the view from onCreateView (not the alert of NJCDialogFragment).
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment sets the returned view as the dialog's content, so the view is not
        // attached here.
        View view = inflater.inflate(R.layout.fragment_yes_no_modal_dialog, container, false);
        TextView titleView = view.findViewById(R.id.title);
        TextView messageView = view.findViewById(R.id.message);
        Button yesButton = view.findViewById(R.id.yes_button);
        Button noButton = view.findViewById(R.id.no_button);

        Bundle args = getArguments();
        // Example: the int overload called with a title id leaves ARG_TITLE absent. getString then
        // gives null, and setText shows the text of the id.
        setText(titleView, args.getString(ARG_TITLE), args.getInt(ARG_TITLE_ID));
        setText(messageView, args.getString(ARG_MESSAGE), args.getInt(ARG_MESSAGE_ID));

        yesButton.setText(args.getInt(ARG_YES_BUTTON_TEXT_ID));
        yesButton.setOnClickListener(v -> onButtonPressed(v, mYesButtonClickListener));

        int noButtonTextId = args.getInt(ARG_NO_BUTTON_TEXT_ID);
        // createYesOnlyDialogFragment in AlertFactory passes 0 here, so only the yes button stays
        // visible.
        if (noButtonTextId != 0) {
            noButton.setText(noButtonTextId);
            noButton.setOnClickListener(v -> onButtonPressed(v, mNoButtonClickListener));
        } else {
            noButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the buttons close the modal.
        setCancelable(false);
    }

    /**
     * A string wins over a resource id; with neither the view is hidden.
     */
    private static void setText(TextView view, String text, int textId) {
        // TextUtils.isEmpty is true for both null and "", so an empty string falls through to the
        // resource id.
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else if (textId != 0) {
            view.setText(textId);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * dismissAllowingStateLoss does not throw when the host state is already saved. The listener
     * is called after the dismiss request, with the pressed button. A null listener means the
     * button only closes the modal.
     */
    private void onButtonPressed(View button, View.OnClickListener listener) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onClick(button);
        }
    }
}
