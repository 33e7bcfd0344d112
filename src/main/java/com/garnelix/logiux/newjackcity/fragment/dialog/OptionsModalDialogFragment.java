/*
 * A two-choice modal: the title and the two button label resource ids are stored in the arguments,
 * and the two listeners in fields. onCreate sets the modal style. onCreateView inflates and binds
 * the layout and fills the title and labels. onViewCreated turns off normal cancelling and
 * installs its own tap-outside-to-close check. Pressing either button dismisses the modal first
 * and then calls that button's listener with the pressed button.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class OptionsModalDialogFragment extends DialogFragment {
    public static final String TAG = OptionsModalDialogFragment.class.getSimpleName();

    /**
     * These five fields are filled by ButterKnife.bind in onCreateView and stay null before that.
     */
    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.bottom_button)
    Button mBottomButton;

    @BindView(R.id.top_button)
    Button mTopButton;

    @BindView(R.id.container)
    RelativeLayout mContainer;

    @BindView(R.id.content)
    LinearLayout mContent;

    private static final String ARG_TITLE = "ARG_TITLE";
    /**
     * Both values are string resource ids passed to setText(int). An id with no string resource,
     * such as 0, makes onCreateView throw Resources.NotFoundException.
     */
    private static final String ARG_TOP_BUTTON_TEXT_ID = "ARG_TOP_BUTTON_TEXT_ID";
    private static final String ARG_BOTTOM_BUTTON_TEXT_ID = "ARG_BOTTOM_BUTTON_TEXT_ID";

    /**
     * Either listener may be null, in which case its button only closes the modal.
     */
    private OnClickListener mTopButtonClickListener;
    private OnClickListener mBottomButtonClickListener;

    public static OptionsModalDialogFragment newInstance(String title,
                                                         int topButtonTextId,
                                                         int bottomButtonTextId,
                                                         OnClickListener onTopButtonClickListener,
                                                         OnClickListener onBottomButtonClickListener) {
        OptionsModalDialogFragment fragment = new OptionsModalDialogFragment();
        fragment.mTopButtonClickListener = onTopButtonClickListener;
        fragment.mBottomButtonClickListener = onBottomButtonClickListener;
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_TOP_BUTTON_TEXT_ID, topButtonTextId);
        args.putInt(ARG_BOTTOM_BUTTON_TEXT_ID, bottomButtonTextId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ModalDialog);
        // The listeners live only in fields, so a copy that the system rebuilds could not pass a
        // choice on: it closes, and its screen can open it again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because no parent is passed, the root's own layout parameters are ignored, and the
        // modal's size comes from its style and window.
        View root = inflater.inflate(R.layout.fragment_options_dialog, null);
        // Binding must happen before any field use below. The returned Unbinder is not kept, so
        // the bound fields are never cleared.
        ButterKnife.bind(this, root);

        String title = getArguments().getString(ARG_TITLE);
        // A null or empty title hides the title view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        mBottomButton.setText(getArguments().getInt(ARG_BOTTOM_BUTTON_TEXT_ID));

        mTopButton.setText(getArguments().getInt(ARG_TOP_BUTTON_TEXT_ID));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With cancelling off, the back key and the dialog's own outside touch do not close it.
        // The container listener below is the only tap-outside close.
        setCancelable(false);
        mContainer.setOnTouchListener((v, event) -> {
            // Only the press is checked, so a drag that starts inside the content and ends outside
            // it does not close the modal.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect outRect = new Rect();
                // The content's visible rectangle comes back in window coordinates. Shifting it by
                // the container's window position puts it in the same frame as event.getX and
                // getY. For example, content at (100,400)-(980,1200) with the container at (0,50)
                // becomes (100,350)-(980,1150), so a press at (50,200) falls outside and closes
                // the modal.
                mContent.getGlobalVisibleRect(outRect);
                int[] containerLocation = new int[2];
                v.getLocationInWindow(containerLocation);
                outRect.offset(-containerLocation[0], -containerLocation[1]);
                if (!outRect.contains((int) event.getX(), (int) event.getY())) {
                    dismissAllowingStateLoss();
                    return true;
                }
            }
            // Returning false leaves touches inside the content, and non-press events, to normal
            // handling.
            return false;
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Same approach as the other dialogs: the commit tolerates state loss, and an
        // IllegalStateException is only logged.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException exception) {
            Log.d(TAG, "Can't show DialogFragment", exception);
        }
    }

    @OnClick(R.id.bottom_button)
    void onBottomButtonPressed() {
        // Dismissal is requested before the listener runs, so the listener can open another dialog
        // without this one still being in the way.
        dismissAllowingStateLoss();
        if (mBottomButtonClickListener != null) {
            mBottomButtonClickListener.onClick(mBottomButton);
        }

    }

    @OnClick(R.id.top_button)
    void onTopButtonPressed() {
        dismissAllowingStateLoss();
        if (mTopButtonClickListener != null) {
            mTopButtonClickListener.onClick(mTopButton);
        }
    }
}
