/*
 * Onboarding screen that offers Alexa sign-in with a way to skip it. It passes button presses to
 * an IOnboardingAlexaIntroPresenter and shows the alerts the presenter asks for. Sign-in and retry
 * both call onSignInPressed. Skip asks for confirmation first, through a yes/no dialog whose
 * answers call onSkipConfirmed or onSignInPressed. The internet-disabled alert is kept in a field
 * so that a new one replaces any alert still showing.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingAlexaIntroPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.OnboardingAlexaIntroPresenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingAlexaIntroView;

public class OnboardingAlexaIntroFragment extends NJCFragment<IOnboardingAlexaIntroPresenter>
                                               implements IOnboardingAlexaIntroView {

    @BindView(R.id.skipButton)
    TextView mSkipButton;

    /**
     * Stored so that a repeated showInternetDisabled can dismiss the earlier alert instead of
     * stacking a second one.
     */
    private AlertDialog mInternetDisabledAlert;

    /**
     * Handlers for the skip dialog in showSkipSetupAlert: onAlertActionConfirmed leads to
     * onSkipConfirmed, and onAlertActionSkipped goes back to onSignInPressed.
     */
    private View.OnClickListener onAlertActionSkipped = (view) -> mPresenter.onSignInPressed();
    private View.OnClickListener onAlertActionConfirmed = (view) -> mPresenter.onSkipConfirmed();

    @Override
    protected IOnboardingAlexaIntroPresenter createPresenter() {
        return new OnboardingAlexaIntroPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs right after super.onCreate, so it relies on mPresenter already existing at that
        // point.
        mPresenter.registerAlexa(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alexa_intro, container, false);

        ButterKnife.bind(this, view);

        // Visibility is forced here, so the visibility set in the layout for the skip view does
        // not matter.
        mSkipButton.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the foreground, not only the first one.
        mPresenter.resumeAlexaContext();
    }

    @OnClick(R.id.signInButton)
    void onSignInButtonPressed() {
        FireLog.i(this, "User - Pressed sign in button.");

        mPresenter.onSignInPressed();
    }

    @OnClick(R.id.skipButton)
    void onSkipButtonPressed() {
        FireLog.i(this, "User - Pressed skip button.");

        mPresenter.onSkipPressed();
     }

    @Override
    public void showInternetDisabled()
    {

        // runOnUiThread lets any thread call this method. getActivity() must be non-null, so the
        // fragment has to be attached when this is called.
        getActivity().runOnUiThread(() -> {
            // Any alert already on screen is dismissed first, so this method never leaves two of
            // these alerts visible.
            if (isShowingInternetDisabled())
            {
                mInternetDisabledAlert.dismiss();
            }

            FireLog.i(this, "UI - Show Internet disabled alert.");

            mInternetDisabledAlert = AlertFactory.createAlert(
                    getContext(),
                    getString(R.string.alexa_intro_internet_disable_alert_title),
                    getString(R.string.alexa_intro_internet_disable_alert_message),
                    true,
                    new Pair<>(getString(R.string.general_retry), (AlertFactory.AlertActionListener) dialog -> {

                        dialog.dismiss();
                        // Retry closes the alert and runs the sign-in flow again. The null check
                        // skips that call for taps that come once mPresenter is null.
                        if (mPresenter != null)
                        {
                            mPresenter.onSignInPressed();
                        }
                    }),

                    new Pair<>(getString(R.string.general_cancel), (AlertFactory.AlertActionListener) dialog -> {

                        dialog.dismiss();
                    }));

            mInternetDisabledAlert.show();
            // applyStyle is called after show(), because an AlertDialog creates its buttons only
            // when it is shown.
            AlertFactory.applyStyle(getContext(), mInternetDisabledAlert);
        });
    }

    @Override
    public void showAlexaLogin()
    {
    }

    @Override
    public void showSkipSetupAlert() {
        FireLog.i(this, "UI - show skip setup alert.");

        // Shown through the child fragment manager, so the dialog belongs to this fragment, and
        // tagged with YesNoModalDialogFragment.TAG.
        AlertFactory.createYesNoDialogFragment(R.string.alexa_intro_ask_dialog_title,
                R.string.alexa_intro_ask_dialog_info,
                R.string.alexa_intro_ask_dialog_yes,
                R.string.alexa_intro_ask_dialog_no,
                onAlertActionConfirmed,
                onAlertActionSkipped)
                .show(getChildFragmentManager(), YesNoModalDialogFragment.TAG);
    }

    private boolean isShowingInternetDisabled()
    {
        // Returns false both before any alert has been created and after the last one was
        // dismissed.
        return mInternetDisabledAlert != null && mInternetDisabledAlert.isShowing();
    }

    private void openWiFiSettings()
    {

        FireLog.i(this, "UI - Open system WiFi settings.");

        // Starts the system Wi-Fi settings screen as a separate activity.
        Intent setupIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(setupIntent);
    }
}
