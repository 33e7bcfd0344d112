/*
 * Shows Alexa settings for the speaker whose address arrives as an argument, leaving decisions to
 * the presenter: view clicks call presenter methods, and the presenter calls back methods here to
 * change the screen, show alerts or start an Amazon login. The login path runs through shared
 * state: onCreate creates mRequestContext and registers mAuthorizeListener, showAlexaLogin starts
 * authorization on that context, onResume forwards to it, and the listener turns the outcome into
 * presenter calls on the UI thread. A signin argument makes the first resume press the sign-in
 * button by itself.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.fragment.dialog.YesNoModalDialogFragment;
import com.garnelix.logiux.newjackcity.helper.AlertFactory;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IAlexaSettingsPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.AlexaSettingsPresenter;
import com.garnelix.logiux.newjackcity.ui.FormActionLinkView;
import com.garnelix.logiux.newjackcity.ui.FormActionView;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;
import com.garnelix.logiux.newjackcity.view.IAlexaSettingsView;
import com.garnelix.ue.avs.auth.AuthorizationManager;
import com.garnelix.ue.avs.auth.ProcessAuthorizeResultListener;
import com.garnelix.ue.centurion.utils.NJCLocale;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlexaSettingsFragment extends NJCFragment<IAlexaSettingsPresenter> implements IAlexaSettingsView {

    /**
     * Argument keys written by newInstance; ARG_ADDRESS is read back in createPresenter and
     * ARG_SIGNIN in onPostResume.
     */
    public static final String ARG_ADDRESS = "address";
    public static final String ARG_SIGNIN = "signin";
    @BindView(R.id.logOutAction)
    public FormActionLinkView mLogOutActionView;

    @BindView(R.id.thingsToAskAlexaAction)
    public FormActionView mThingsToAskAlexaActionView;

    @BindView(R.id.alexaLanguageSelector)
    public FormSelectorView mAlexaLanguageSelector;

    @BindView(R.id.footer)
    public TextView mFooterView;

    @BindView(R.id.footer2)
    public TextView mAlexaIntroFooter;

    @BindView(R.id.alexaIntro)
    public View mAlexaIntro;

    private AlertDialog mInternetDisabledAlert;
    private AlertDialog mTriggerWErrorAlert;
    /**
     * Set by showAlexaLogin and consumed by the next onStart, which resets it to false.
     */
    private boolean isLoggedIn = false;

    /**
     * Created in onCreate, so its uses in onResume and showAlexaLogin rely on onCreate having run
     * first.
     */
    private RequestContext mRequestContext; // Amazon
    /**
     * Keeps the locales in the order given to setAlexaLanguages, so index i matches the i-th
     * display name passed to the selector.
     */
    private List<NJCLocale> mLocales = new ArrayList<>();

    /**
     * checkNotNull throws NullPointerException here for a null address, instead of letting
     * createPresenter receive null later; signIn false means onPostResume does nothing.
     */
    public static AlexaSettingsFragment newInstance(String address, boolean signIn){
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ADDRESS, Preconditions.checkNotNull(address));
        arguments.putBoolean(ARG_SIGNIN, signIn);
        AlexaSettingsFragment fragment = new AlexaSettingsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }


    // Presenter
    @Override
    protected IAlexaSettingsPresenter createPresenter() {
        // Depends on arguments set through newInstance; without them getArguments returns null and
        // this call throws.
        String address = getArguments().getString(ARG_ADDRESS);
        return new AlexaSettingsPresenter(address);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener field is initialized during construction, before onCreate, so it is ready
        // to register; registering here, ahead of any showAlexaLogin call, gives the authorization
        // a listener to report to.
        mRequestContext = RequestContext.create(this);
        mRequestContext.registerListener(mAuthorizeListener);
    }

    // View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alexa_settings, container, false);
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.alexa_title));
        // The lambdas read mPresenter when tapped, not when set up, so they use whatever presenter
        // exists at that moment.
        mLogOutActionView.setOnSelectedListener(() -> mPresenter.onSignOutPressed());
        mThingsToAskAlexaActionView.setOnSelectedListener(() -> mPresenter.onThingsToAskAlexaSelected());
        // Both footers get the same text and the same clickable Alexa app link.
        fillFooter(mFooterView);
        fillFooter(mAlexaIntroFooter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the Amazon request context deliver a pending authorization outcome to
        // mAuthorizeListener once the fragment is back in front.
        mRequestContext.onResume();
        onPostResume();
    }

    private void onPostResume() {
        final boolean signIn = getArguments().getBoolean(ARG_SIGNIN, false);
        if(signIn) {
            // The task runs 200 ms later and clears ARG_SIGNIN before pressing sign-in, so later
            // resumes, and re-creations that reuse these arguments, skip the automatic press.
            new Handler().postDelayed(() -> {
                Bundle args = getArguments();
                args.putBoolean(ARG_SIGNIN, false);
                setArguments(args);
                onSignInButtonPressed();
            }, 200);
        }
    }

    @Override
    public void showLoggedIn() {
        // isAdded guards getString and getActivity, which fail once the fragment is detached;
        // runOnUiThread lets the caller be on any thread.
        if(isAdded()) {
            getActivity().runOnUiThread(() -> {
                mAlexaIntro.setVisibility(View.GONE);
                mLogOutActionView.setLink(getString(R.string.alexa_action_sign_out));
            });
        }
    }

    @Override
    public void setAlexaLanguages(Collection<NJCLocale> locales) {
        // Clears first so repeated calls replace the list instead of appending; for example, two
        // locales produce a two-item list of their display names in the same order.
        mLocales.clear();
        mLocales.addAll(locales);
        List<String> languages = new ArrayList<String>(locales.size());
        for(NJCLocale locale: locales){
            languages.add(locale.getDisplayName());
        }
        mAlexaLanguageSelector.setItems(languages);
    }

    @Override
    public void hideAlexaLanguage() {
        mAlexaLanguageSelector.setVisibility(View.GONE);
    }

    @Override
    public void setCurrentAlexaLanguage(NJCLocale language) {
        // Selects by display name, matching the strings setAlexaLanguages gave the selector.
        mAlexaLanguageSelector.setSelectedItemSilent(language.getDisplayName());
    }

    // Button clicks
    @OnClick(R.id.signInButton)
    void onSignInButtonPressed() {
        // Reached both from the button binding and from the delayed task in onPostResume.
        FireLog.i(this, "User - Pressed sign in button.");
        mPresenter.onSignInPressed();
    }

    // Alerts
    @Override
    public void showAlexaIntroView() {
        if(isAdded()) {
            getActivity().runOnUiThread(() -> mAlexaIntro.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void showCantChangeLanguageError(int wakeWordId) {
        // Dismisses a still open copy first, so repeated errors leave one alert on screen.
        if(isShowingTriggerWErrorAlert()){
            mTriggerWErrorAlert.dismiss();
        }
        mTriggerWErrorAlert = AlertFactory.createAlert(getActivity(),
                getString(R.string.speaker_settings_trigger_w_language_error_not_available_title),
                getString(R.string.speaker_settings_trigger_w_language_error_not_available_message), true,
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_ok), di -> {
                    di.dismiss();
                }));
        mTriggerWErrorAlert.show();
        AlertFactory.applyStyle(getContext(), mTriggerWErrorAlert);
    }

    private boolean isShowingTriggerWErrorAlert() {
        return mTriggerWErrorAlert != null && mTriggerWErrorAlert.isShowing();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After showAlexaLogin set isLoggedIn, the next onStart writes the intent extra again,
        // then the flag is cleared so later starts leave the intent alone.
        if(isLoggedIn) {
            getActivity().getIntent().putExtra("do_not_connect_on_resume", true);
        }
        isLoggedIn = false;
    }

    @Override
    public void showInternetDisabled() {
        // The whole alert is built on the UI thread; an open copy is dismissed first so retries
        // never stack two alerts.
        getActivity().runOnUiThread(() -> {
            if (isShowingInternetDisabled()) {
                mInternetDisabledAlert.dismiss();
            }
            FireLog.i(this, "UI - Show Internet disabled alert.");
            // Alert
            mInternetDisabledAlert = AlertFactory.createAlert(getContext(),
                    getString(R.string.alexa_intro_internet_disable_alert_title),
                    getString(R.string.alexa_intro_internet_disable_alert_message),
                    true,
                    new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_retry), di -> {
                        di.dismiss();
                        // Retry re-runs the sign-in request through the presenter; the null check
                        // covers a tap arriving when no presenter is set.
                        if(mPresenter != null) {
                            mPresenter.onSignInPressed();
                        }
                    }),
                    new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_cancel), di -> di.dismiss()));
            mInternetDisabledAlert.show();
            AlertFactory.applyStyle(getContext(), mInternetDisabledAlert);
        });
    }

    @Override
    public void showBTPairAlert() {
        // Confirming calls the presenter before dismissing; cancel only dismisses.
        AlertDialog deleteSpeakerAlert = AlertFactory.createAlert(getContext(), getString(R.string.pair_speaker_secure_title),
                getString(R.string.pair_speaker_secure_alexa_message), false,
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.pair_speaker_bt_disable_alert_action), dialog -> {
                    mPresenter.onSecureAVSSigninBTConfirmation();
                    dialog.dismiss();
                }),
                new Pair<String, AlertFactory.AlertActionListener>(getString(R.string.general_cancel), dialog -> dialog.dismiss()));
        deleteSpeakerAlert.show();
    }

    @Override
    public void showAlexaLogin(String productId, String scope) {
        // The flag and the intent extra are set before authorization starts; checkNotNull throws
        // NullPointerException for a null product id or scope before any request is made.
        isLoggedIn = true;
        getActivity().getIntent().putExtra("do_not_connect_on_resume", true);
        AuthorizationManager.get().authorizeUser(Preconditions.checkNotNull(productId),
                Preconditions.checkNotNull(scope), mRequestContext);
    }

    @Override
    public void showSignOutConfirmationView() {
        FireLog.i(this, "UI - Show Sign Out Confirmation alert.");
        // Yes calls onSignOutConfirmed and no runs an empty handler; the dialog is shown through
        // the child fragment manager under YesNoModalDialogFragment.TAG.
        AlertFactory.createYesNoDialogFragment(
                R.string.alexa_sign_out_confirmation_title,
                R.string.alexa_sign_out_confirmation_message,
                R.string.alexa_sign_out_confirmation_yes,
                R.string.alexa_sign_out_confirmation_no,
                view -> {
                    mPresenter.onSignOutConfirmed();
                },
                view -> {
                })
                .show(getChildFragmentManager(), YesNoModalDialogFragment.TAG);
    }

    // Helpers
    private void fillFooter(TextView footerView) {
        // Formats the footer around the Alexa app name, then turns just that name into a tappable
        // link to the presenter.
        String alexaAppName = getString(R.string.general_alexa_app);
        String text = getString(R.string.alexa_footer_text, alexaAppName);
        SpannableString ss = new SpannableString(text);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                FireLog.i(this, "USER - Pressed Alexa App download link.");
                mPresenter.onDownloadAlexaAppSelected();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the blue link color but drops the underline of the default link styling.
                ds.setUnderlineText(false);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.blue_link));
            }
        };

        // The span covers only the app name inside the formatted text: if the name sits at index
        // 20 with length 9, the span is 20 to 29, exclusive at both ends. The localized footer
        // must contain the name, since a -1 from indexOf gives setSpan an invalid range.
        int start = text.indexOf(alexaAppName);
        ss.setSpan(clickableSpan, start, start + alexaAppName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerView.setText(ss);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // hides the tap highlight on the text.
        footerView.setMovementMethod(LinkMovementMethod.getInstance());
        footerView.setHighlightColor(Color.TRANSPARENT);
    }

    private boolean isShowingInternetDisabled() {
        return mInternetDisabledAlert != null && mInternetDisabledAlert.isShowing();
    }

    // Amazon Auth
    private AuthorizeListener mAuthorizeListener = new AuthorizeListener() {
        @Override
        /* Authorization was completed successfully. */
        public void onSuccess(AuthorizeResult result) {
            // Exchanges the raw result for a code and client id; the presenter takes them as
            // clientId then code, the reverse of the callback's order.
            AuthorizationManager.get().processAuthorizeResult(result, new ProcessAuthorizeResultListener() {
                @Override
                public void onSuccess(String code, String clientId) {
                    if(isAdded()) {
                        getActivity().runOnUiThread(() -> mPresenter.onAmazonLoginSuccess(clientId, code));
                    }
                }

                @Override
                public void onError(Exception e) {
                    if(isAdded()) {
                        getActivity().runOnUiThread(() -> mPresenter.onAmazonLoginError(e));
                    }
                }
            });
        }

         @Override
        /* There was an error during the attempt to authorize the application. */
        public void onError(AuthError ae) {
             if(isAdded()) {
                 getActivity().runOnUiThread(() -> mPresenter.onAmazonLoginError(ae));
             }
        }

         @Override
        /* Authorization was cancelled before it could be completed. */
        public void onCancel(AuthCancellation cause) {
             if(isAdded()) {
                 // Cancellation carries no details to the presenter, only that the login ended.
                 getActivity().runOnUiThread(() -> mPresenter.onAmazonLoginCancel());
             }
        }
    };
}
