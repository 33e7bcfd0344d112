/*
 * Collects a username on an onboarding screen and hands user actions to a presenter. The presenter
 * reads the typed text back through getTypedUsername and can flag it with showInvalidUsername.
 * When the view is created, the soft keyboard is forced open on the input and the keyboard's Next
 * action is treated as continue. The keyboard is hidden again when the fragment pauses. The
 * toolbar skip button routes to the presenter's skip handler.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.helper.InputHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingUsernamePresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingUsernamePresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingUsernameView;

public class OnboardingUsernameFragment extends NJCFragment<IOnboardingUsernamePresenter> implements IOnboardingUsernameView {

    @BindView(R.id.usernameInput)
    TextInputEditText mUsernameInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_username, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    protected IOnboardingUsernamePresenter createPresenter() {
        return new OnboardingUsernamePresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forcing the keyboard open lets the user type at once without tapping the field first.
        InputHelper.forceShowSoftKeyboard(mUsernameInput);

        // Returning true for IME_ACTION_NEXT consumes the action, so focus does not move on. Any
        // other action returns false and keeps its default behaviour.
        mUsernameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                FireLog.i(OnboardingUsernameFragment.this, "USER - Pressed keyboard next button.");
                mPresenter.onContinuePressed();
                return true;
            }
            return false;
        });

        mUsernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before super.onPause so it does not stay open over whatever
        // replaces this screen.
        InputHelper.hideSoftKeyboard(mUsernameInput);
        super.onPause();
    }

    @OnClick(R.id.toolbar_skip)
    void onSkipButtonPressed() {
        FireLog.i(this, "USER - Pressed skip button.");
        mPresenter.onSkipPressed();
    }

    @Override
    public String getTypedUsername() {
        // Returns the raw text without trimming, so leading or trailing spaces reach the presenter
        // exactly as typed.
        return mUsernameInput.getText().toString();
    }

    @Override
    public void showInvalidUsername() {
        mUsernameInput.setError(getString(R.string.onboarding_email_setup_error_invalid_email));
    }
}
