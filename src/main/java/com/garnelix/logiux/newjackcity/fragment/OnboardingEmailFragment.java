/*
 * Drives the email step of onboarding as a passive view for OnboardingEmailPresenter. Clicks and
 * the keyboard Done action are logged and forwarded, while the presenter reads the typed address
 * through getTypedEmail and switches the screen among the entry, progress and complete states
 * through the show methods. ButterKnife binds the views in onCreateView and the kept Unbinder
 * releases them in onDestroyView, so the view fields are valid only between those two calls. A
 * no-connection dialog, replaced on each error, offers a retry that routes back to the presenter.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.FadeOutBackgroundEvent;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.helper.InputHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingEmailPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingEmailPresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingEmailView;

public class OnboardingEmailFragment extends NJCFragment<IOnboardingEmailPresenter> implements IOnboardingEmailView {

    private AlertDialog mNoInternetConnectionDialog;
    /**
     * Returned by ButterKnife.bind and held only so onDestroyView can release the view references
     * and click listeners.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.toolbar)
    View mToolbar;
    @BindView(R.id.toolbar_skip)
    TextView mSkipButton;
    @BindView(R.id.toolbar_back)
    ImageButton mBackButton;
    @BindView(R.id.emailEntryLayout)
    LinearLayout mEmailEntryLayout;
    @BindView(R.id.emailInput)
    TextInputEditText mEmailInput;
    @BindView(R.id.terms_and_conditions_link)
    TextView mTermsAndConditionsLink;
    @BindView(R.id.progressLayout)
    RelativeLayout mProgressLayout;
    @BindView(R.id.completeLayout)
    RelativeLayout mCompleteLayout;
    @BindView(R.id.completeAnimationView)
    LottieAnimationView mCompleteAnimationView;
    @BindView(R.id.nextButton)
    Button mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_email, container, false);
        // Binding has to come first because showEmailEntry touches the injected views; that call
        // puts each newly created view in the entry state.
        mUnbinder = ButterKnife.bind(this, root);
        showEmailEntry();
        return root;
    }

    @Override
    protected IOnboardingEmailPresenter createPresenter() {
        return new OnboardingEmailPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InputHelper.forceShowSoftKeyboard(mEmailInput);
        // Returns true only for IME Done, consuming it after submitting the address; any other
        // action returns false so the editor keeps its default behaviour.
        mEmailInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                FireLog.i(this, "USER - Pressed keyboard next button.");
                InputHelper.hideSoftKeyboard(mEmailInput);
                mPresenter.onEmailEntered();
                return true;
            }
            return false;
        });
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing clears the invalid-email error right away, so the error only reflects the
                // last submitted value.
                mEmailInput.setError(null);
            }
        });
    }

    @Override
    public void onPause() {
        // Each pause hides the keyboard and posts FadeOutBackgroundEvent on the app bus ahead of
        // the superclass pause.
        InputHelper.hideSoftKeyboard(mEmailInput);
        NJCEventBus.get().post(new FadeOutBackgroundEvent());
        super.onPause();
    }

    /**
     * Unbinding after the superclass cleanup drops the old hierarchy when the view is destroyed
     * while the fragment instance lives on, for example on the back stack.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling mUnbinder after use means a second onDestroyView skips unbind, which would throw
        // once the bindings are cleared.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @OnClick({R.id.toolbar_skip})
    public void onSkipButtonPressed() {
        FireLog.i(this, "USER - Pressed skip button.");
        mPresenter.onSkipPressed();
    }

    @OnClick({R.id.toolbar_back})
    public void onToolbarBackPressed() {
        FireLog.i(this, "USE - Pressed toolbar back button.");
        mPresenter.onToolbarBackPressed();
    }

    @OnClick({R.id.terms_and_conditions_link})
    public void onTermsAndConditionsPressed() {
        FireLog.i(this, "USER - Pressed terms and conditions link.");
        mPresenter.onTermsAndConditionsPressed();
    }

    @OnClick({R.id.nextButton})
    public void onNextButtonPressed() {
        FireLog.i(this, "USER - Pressed Next Button.");
        // Same button, two meanings: after the presenter reports the email as sent, Next continues
        // onboarding; before that, it submits the field like the keyboard Done action.
        if (mPresenter.isEmailSent()) {
            mPresenter.onContinuePressed();
        } else {
            FireLog.i(this, "USER - Pressed keyboard next button.");
            InputHelper.hideSoftKeyboard(mEmailInput);
            mPresenter.onEmailEntered();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the system back press (returns true) and routes it like the toolbar arrow, so
        // the presenter alone decides where back leads.
        mPresenter.onToolbarBackPressed();
        return true;
    }

    @Override
    public String getTypedEmail() {
        // Returns the raw, untrimmed field text; the presenter validates it and calls
        // showInvalidEmail if it is rejected.
        return mEmailInput.getText().toString();
    }

    @Override
    public void showInvalidEmail() {
        mEmailInput.setError(getString(R.string.onboarding_email_setup_error_invalid_email));
    }

    /**
     * Entry state: Skip and the form are visible, and progress and complete are hidden; this is
     * also the state each new view starts in.
     */
    @Override
    public void showEmailEntry() {
        mSkipButton.setVisibility(View.VISIBLE);
        mEmailEntryLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmailEntryProgress() {
        // Skip turns INVISIBLE, not GONE, so it keeps its toolbar space but does not accept taps
        // while the request runs.
        mSkipButton.setVisibility(View.INVISIBLE);
        mEmailEntryLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mCompleteLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmailProgressComplete() {
        mSkipButton.setVisibility(View.INVISIBLE);
        mEmailEntryLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.VISIBLE);
        // The Lottie animation starts whenever the complete state is shown.
        mCompleteAnimationView.playAnimation();
    }

    @Override
    public void showServerError() {
        // Server errors get a short toast and no state change here; switching layouts is left to
        // the presenter.
        Toast.makeText(getContext(), getString(R.string.internet_connection_error_server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showNoInternetConnectionError() {
        FireLog.i(this, "UI - show internet connection error");
        // Any dialog still showing is dismissed before its reference is replaced, so repeated
        // errors never stack dialogs or leave one open that nothing refers to.
        if (mNoInternetConnectionDialog != null && mNoInternetConnectionDialog.isShowing()) {
            mNoInternetConnectionDialog.dismiss();
        }
        mNoInternetConnectionDialog = createNoInternetConnectionDialog();
        mNoInternetConnectionDialog.show();
        // Style is applied after show() because AlertDialog creates its buttons only when shown.
        AlertFactory.applyStyle(getContext(), mNoInternetConnectionDialog);
    }

    private AlertDialog createNoInternetConnectionDialog() {
        // Retry dismisses the dialog and, if a presenter exists, calls onRetryPressed; Cancel just
        // dismisses the dialog.
        return AlertFactory.createAlert(getContext(),
                getString(R.string.internet_connection_error_network_error_title),
                getString(R.string.internet_connection_error_network_error_message),
                false,
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_retry), dialog -> {
                    FireLog.i(this, "UI - Retry pressed");
                    dialog.dismiss();
                    if (mPresenter != null) {
                        mPresenter.onRetryPressed();
                    }
                }),
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_cancel), dialog -> {
                    FireLog.i(this, "UI - Cancel pressed");
                    dialog.dismiss();
                }));
    }
}
