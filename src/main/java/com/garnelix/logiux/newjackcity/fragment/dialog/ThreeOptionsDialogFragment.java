/*
 * A modal dialog with an optional title, an optional message and three labelled buttons.
 * newInstance takes each button as a label and listener pair. Labels, title and message go into
 * the arguments, while the listeners live only in fields. Pressing a button calls its listener
 * with the dialog, and the dialog does not close itself, so the listener decides whether to
 * dismiss. Back does not cancel the dialog, but a tap outside the content panel dismisses it. A
 * copy rebuilt from saved state dismisses itself straight away.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class ThreeOptionsDialogFragment extends DialogFragment {

    /**
     * Receives the dialog so the handler can dismiss it, or leave it open.
     */
    public interface OnButtonClickListenner {
        void onClick(DialogFragment dialogFragment);
    }

    public static final String TAG = ThreeOptionsDialogFragment.class.getSimpleName();

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_TOP_BUTTON_TEXT = "ARG_TOP_BUTTON_TEXT";
    private static final String ARG_MIDDLE_BUTTON_TEXT = "ARG_MIDDLE_BUTTON_TEXT";
    private static final String ARG_BOTTOM_BUTTON_TEXT = "ARG_BOTTOM_BUTTON_TEXT";

    @BindView(R.id.container) RelativeLayout mContainer;
    @BindView(R.id.content) LinearLayout mContent;

    @BindView(R.id.title) TextView mTitleView;
    @BindView(R.id.message) TextView mMessageView;

    @BindView(R.id.top_button) Button mTopButton;
    @BindView(R.id.middle_button) Button mMiddleButton;
    @BindView(R.id.bottom_button) Button mBottomButton;

    /**
     * Set only by newInstance. Any of them may be null, and that button then does nothing.
     */
    private OnButtonClickListenner mTopButtonClickListener;
    private OnButtonClickListenner mMiddleButtonClickListener;
    private OnButtonClickListenner mBottomButtonClickListener;

    /**
     * Each Pair must be non-null, because .second is read at once. first is the label and second
     * the listener, which may be null.
     */
    public static ThreeOptionsDialogFragment newInstance(
            final String title,
            final String message,
            final Pair<String, OnButtonClickListenner> topButton,
            final Pair<String, OnButtonClickListenner> middleButton,
            final Pair<String, OnButtonClickListenner> bottomButton
    ) {

        ThreeOptionsDialogFragment fragment = new ThreeOptionsDialogFragment();
        fragment.mTopButtonClickListener = topButton.second;
        fragment.mMiddleButtonClickListener = middleButton.second;
        fragment.mBottomButtonClickListener = bottomButton.second;

        // Remember parameters during screen rotation
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putString(ARG_TOP_BUTTON_TEXT, topButton.first);
        arguments.putString(ARG_MIDDLE_BUTTON_TEXT, middleButton.first);
        arguments.putString(ARG_BOTTOM_BUTTON_TEXT, bottomButton.first);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ModalDialog);
        // The listeners live only in fields, so a copy that the system rebuilds could not pass a
        // choice on: it closes, and its screen can open it again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_three_options_dialog, null);
        ButterKnife.bind(this, view);

        String title = getArguments().getString(ARG_TITLE);
        // TextUtils.isEmpty treats null and "" alike. Either hides the view with GONE, so it takes
        // no space in the layout.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        else {
            mTitleView.setVisibility(View.GONE);
        }

        String body = getArguments().getString(ARG_MESSAGE);
        if (!TextUtils.isEmpty(body)) {
            mMessageView.setText(body);
        }
        else {
            mMessageView.setVisibility(View.GONE);
        }

        // Labels are set unconditionally. A null label leaves the button visible with empty text.
        mTopButton.setText(getArguments().getString(ARG_TOP_BUTTON_TEXT));
        mMiddleButton.setText(getArguments().getString(ARG_MIDDLE_BUTTON_TEXT));
        mBottomButton.setText(getArguments().getString(ARG_BOTTOM_BUTTON_TEXT));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off back-key and window cancel. The touch listener below brings back tap-outside
        // dismissal only.
        setCancelable(false);

        // Outside content = dismiss dialog
        mContainer.setOnTouchListener((v, event) -> {

            // Only the initial press is tested, so a drag that starts inside the content and ends
            // outside does not dismiss.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect bounds = new Rect();
                // getGlobalVisibleRect is in window coordinates. Subtracting the container's
                // window offset moves it into the container-local space of event.getX/getY. For
                // example, content at (100,300)-(980,900) with the container at (0,60) gives
                // (100,240)-(980,840), and a tap at (50,500) is outside.
                mContent.getGlobalVisibleRect(bounds);
                int[] containerLocation = new int[2];
                v.getLocationInWindow(containerLocation);
                bounds.offset(-containerLocation[0], -containerLocation[1]);

                if (!bounds.contains((int)event.getX(), (int)event.getY())) {
                    ThreeOptionsDialogFragment.this.dismissAllowingStateLoss();
                    // Consuming the outside tap ends handling. Returning false lets touches inside
                    // reach the content and its buttons.
                    return true;
                }

            }

            return false;
        });
    }

    /**
     * Commits with state loss allowed so the dialog can still be shown after state is saved. If
     * the transaction still throws IllegalStateException, it is logged and the dialog simply does
     * not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
        catch (IllegalStateException e) {
            Log.d(TAG, "Can't show DialogFragment", e);
        }
    }

    /**
     * The dialog stays open after any button press unless the listener dismisses it.
     */
    @OnClick(R.id.top_button)
    void onTopButtonPressed() {
        if (mTopButtonClickListener != null) {
            mTopButtonClickListener.onClick(this);
        }
    }

    @OnClick(R.id.middle_button)
    void onMiddleButtonPressed() {
        if (mMiddleButtonClickListener != null) {
            mMiddleButtonClickListener.onClick(this);
        }
    }

    @OnClick(R.id.bottom_button)
    void onBottomButtonPressed() {
        if (mBottomButtonClickListener != null) {
            mBottomButtonClickListener.onClick(this);
        }
    }
}
