/*
 * Runs the email step of an onboarding flow as a passive view. User actions are logged through
 * FireLog and forwarded to the presenter built in createPresenter. The presenter calls back
 * through the IOnboardingEmailView methods to read the typed address and to switch the screen
 * between the entry, progress and complete states. ButterKnife injects the views in onCreateView,
 * so every BindView field is null until then and the show methods must not run earlier. The
 * no-connection dialog is the only state the fragment keeps itself, and its Retry button hands
 * control back to the presenter.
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
import com.garnelix.logiux.newjackcity.presenter.OnboardingDeezerEmailPresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingEmailView;

public class OnboardingDeezerEmailFragment extends NJCFragment<IOnboardingEmailPresenter> implements IOnboardingEmailView {

    /**
     * Holds the last no-connection dialog built, so a repeat error can dismiss the one still on
     * screen before showing a new one; it is null until the first error.
     */
    private AlertDialog mNoInternetConnectionDialog;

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

    /**
     * Binding runs before showEmailEntry because the visibility calls dereference the injected
     * fields, and every freshly inflated view starts in the entry state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_onboarding_deezer_email, container, false);
        ButterKnife.bind(this, root);
        showEmailEntry();
        return root;
    }

    @Override
    protected IOnboardingEmailPresenter createPresenter() {
        return new OnboardingDeezerEmailPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InputHelper.forceShowSoftKeyboard(mEmailInput);
        // Only the IME Done action is consumed (returns true), and it takes the same path as the
        // Next button before an email is sent; other actions return false so the keyboard's
        // default handling still runs.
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

            // Any edit clears the error set by showInvalidEmail, so the message stays only until
            // the user starts correcting the address.
            @Override
            public void afterTextChanged(Editable s) {
                mEmailInput.setError(null);
            }
        });
    }

    /**
     * Each pause, including moving to the background, hides the keyboard and posts a
     * FadeOutBackgroundEvent on the shared bus before the superclass handles the pause.
     */
    @Override
    public void onPause() {
        InputHelper.hideSoftKeyboard(mEmailInput);
        NJCEventBus.get().post(new FadeOutBackgroundEvent());
        super.onPause();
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

    /**
     * The Next button does two jobs, picked by presenter state: once isEmailSent reports true it
     * continues the flow; otherwise it submits the typed address exactly as the keyboard Done
     * action does.
     */
    @OnClick({R.id.nextButton})
    public void onNextButtonPressed() {
        FireLog.i(this, "USER - Pressed Next Button.");
        if (mPresenter.isEmailSent()) {
            mPresenter.onContinuePressed();
        } else {
            FireLog.i(this, "USER - Pressed keyboard next button.");
            InputHelper.hideSoftKeyboard(mEmailInput);
            mPresenter.onEmailEntered();
        }
    }

    /**
     * Returning true marks the system back press as handled here, so navigation is left to the
     * presenter, which gets the same call as the toolbar back arrow.
     */
    @Override
    public boolean onBackPressed() {
        mPresenter.onToolbarBackPressed();
        return true;
    }

    /**
     * Returns the raw text without trimming or checking; validation is left to the presenter,
     * which answers an invalid value with showInvalidEmail.
     */
    @Override
    public String getTypedEmail() {
        return mEmailInput.getText().toString();
    }

    @Override
    public void showInvalidEmail() {
        mEmailInput.setError(getString(R.string.onboarding_email_setup_error_invalid_email));
    }

    /**
     * Each of the three state methods makes exactly one of the entry, progress and complete
     * layouts visible and sets the other two GONE.
     */
    @Override
    public void showEmailEntry() {
        mSkipButton.setVisibility(View.VISIBLE);
        mEmailEntryLayout.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.GONE);
    }

    /**
     * Skip is INVISIBLE rather than GONE in the progress and complete states, so the toolbar keeps
     * its layout while the button can't be tapped.
     */
    @Override
    public void showEmailEntryProgress() {
        mSkipButton.setVisibility(View.INVISIBLE);
        mEmailEntryLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mCompleteLayout.setVisibility(View.GONE);
    }

    /**
     * Starts the completion animation each time the complete state is shown.
     */
    @Override
    public void showEmailProgressComplete() {
        mSkipButton.setVisibility(View.INVISIBLE);
        mEmailEntryLayout.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.GONE);
        mCompleteLayout.setVisibility(View.VISIBLE);
        mCompleteAnimationView.playAnimation();
    }

    @Override
    public void showServerError() {
        Toast.makeText(getContext(), getString(R.string.internet_connection_error_server_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog that is still showing is dismissed before the field is overwritten, so repeated
     * errors leave at most one dialog on screen and none is left open without a reference.
     */
    @Override
    public void showNoInternetConnectionError() {
        FireLog.i(this, "UI - show internet connection error");
        if (mNoInternetConnectionDialog != null && mNoInternetConnectionDialog.isShowing()) {
            mNoInternetConnectionDialog.dismiss();
        }
        mNoInternetConnectionDialog = createNoInternetConnectionDialog();
        mNoInternetConnectionDialog.show();
        // Styling comes after show() because an AlertDialog creates its button views only once it
        // is shown.
        AlertFactory.applyStyle(getContext(), mNoInternetConnectionDialog);
    }

    /**
     * Builds the dialog with two actions: Retry dismisses the dialog and asks the presenter to try
     * again, while Cancel only dismisses it and leaves the screen as it is.
     */
    private AlertDialog createNoInternetConnectionDialog() {
        return AlertFactory.createAlert(getContext(),
                getString(R.string.internet_connection_error_network_error_title),
                getString(R.string.internet_connection_error_network_error_message),
                false,
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_retry), dialog -> {
                    FireLog.i(this, "UI - Retry pressed");
                    dialog.dismiss();
                    // Unlike the click handlers, this callback checks mPresenter for null before
                    // asking for a retry, because it runs whenever the user taps, possibly long
                    // after the dialog was built.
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
