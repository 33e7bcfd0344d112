package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnelix.logiux.newjackcity.R;

import java.util.ArrayList;

/**
 * Modal with an optional title and message and any number of full-width buttons stacked from top
 * to bottom. A button dismisses the modal and then runs its listener; back and outside taps do not
 * close it. Labels go in the arguments, listeners are held in a field.
 */
public class VerticalOrientedDialogFragment extends NJCDialogFragment {
    public static final String TAG = VerticalOrientedDialogFragment.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_BUTTON_TEXTS = "ARG_BUTTON_TEXTS";

    private final ArrayList<View.OnClickListener> mButtonClickListeners = new ArrayList<>();

    @SafeVarargs
    public static VerticalOrientedDialogFragment newInstance(String title,
                                                             String message,
                                                             Pair<String, View.OnClickListener>... buttons) {
        VerticalOrientedDialogFragment fragment = new VerticalOrientedDialogFragment();
        ArrayList<String> texts = new ArrayList<>();
        for (Pair<String, View.OnClickListener> button : buttons) {
            texts.add(button.first);
            fragment.mButtonClickListeners.add(button.second);
        }
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putStringArrayList(ARG_BUTTON_TEXTS, texts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        View view = inflater.inflate(R.layout.fragment_vertical_oriented_dialog, container, false);
        TextView titleView = view.findViewById(R.id.title);
        TextView messageView = view.findViewById(R.id.message);
        LinearLayout buttonsLayout = view.findViewById(R.id.buttons);

        setText(titleView, getArguments().getString(ARG_TITLE));
        setText(messageView, getArguments().getString(ARG_MESSAGE));

        ArrayList<String> texts = getArguments().getStringArrayList(ARG_BUTTON_TEXTS);
        for (int i = 0; i < texts.size(); i++) {
            Button button = (Button) inflater.inflate(R.layout.view_vertical_oriented_dialog_button, buttonsLayout, false);
            button.setText(texts.get(i));
            // After re-creation the listeners are gone; the buttons then only close the modal.
            final View.OnClickListener listener = i < mButtonClickListeners.size() ? mButtonClickListeners.get(i) : null;
            button.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onClick(v);
                }
            });
            buttonsLayout.addView(button);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the buttons close the modal.
        setCancelable(false);
    }

    private static void setText(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
