/*
 * Collects an email address during onboarding and posts it to a form service chosen by locale.
 * Entering an email validates and stores it, checks internet, shows progress and queues a Volley
 * POST. The response becomes EmailSentSuccessEvent or EmailSentFailureEvent on the app bus, and
 * this presenter's own subscribers turn those events back into view changes, so results only show
 * while it is registered between onStart and onStop. Skip clears the stored email, and both skip
 * and continue post OnboardingEmailFinishedEvent.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AmazonLoginSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.EmailSentFailureEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.EmailSentSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingEmailFinishedEvent;
import com.garnelix.logiux.newjackcity.helper.InputHelper;
import com.garnelix.logiux.newjackcity.helper.InternetConnectionHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingEmailPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingEmailView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnboardingEmailPresenter extends Presenter<IOnboardingEmailView> implements IOnboardingEmailPresenter {

    /**
     * Set only when the server answers with success or a redirect; the failure paths leave it
     * unchanged.
     */
    private boolean mIsEmailSent = false;

    /**
     * Static and built from the application context, so one queue is shared by every instance of
     * this presenter and outlives any one screen.
     */
    private static RequestQueue sRequestQueue;

    @Override
    public void onStart() {
        super.onStart();
        // Registration lets onEmailSentSuccess and onEmailSentFailure receive the events that the
        // Volley callbacks post.
        NJCEventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NJCEventBus.get().unregister(this);
    }

    @Override
    public void onContinuePressed() {
        NJCEventBus.get().post(new OnboardingEmailFinishedEvent());
    }

    @Override
    public void onSkipPressed() {
        // A null email clears the stored address and is also passed to analytics as the user
        // email.
        saveEmail(null);
        NJCEventBus.get().post(new OnboardingEmailFinishedEvent());
        AnalyticsManager.get().eventIntroMusicPromo(null, true);
    }

    @Override
    public void onToolbarBackPressed() {
        // Back reuses AmazonLoginSuccessEvent, the same event the Alexa intro step posts after
        // sign-in.
        NJCEventBus.get().post(new AmazonLoginSuccessEvent());
    }

    @Override
    public void onTermsAndConditionsPressed() {
        String url = "";

        Locale local = getCurrentLocale(NJCApplication.getInstance());
        // Locale.equals compares language and country exactly, so de_DE picks the German page,
        // while de_AT or en_IE fall to the default.
        if (local.equals(Locale.GERMANY)) {
            url = "https://www.amazon.de/blastmegablast";
        } else if (local.equals(Locale.UK)) {
            url = "https://www.amazon.co.uk/blastmegablast";
        } else {
            url = "https://www.amazon.com/blastmegablast";
        }

        mView.openUrl(url);
    }

    @Override
    public void onEmailEntered() {
        if (mView != null) {
            // validateEmail stores the email and reports it to analytics as a side effect, so both
            // happen before the internet check.
            if (validateEmail()) {
                trySendEmail();
            } else {
                showInvalidEmail();
            }
        }
    }

    private void trySendEmail() {
        if (isInternetAvailable()) {
            // Progress is shown only when a request is about to be queued; without internet the
            // entry screen stays and the error is shown.
            mView.showEmailEntryProgress();
            sendEmail();
        } else {
            showNoInternetError();
        }
    }

    private void showNoInternetError() {
        if (mView != null) {
            mView.showNoInternetConnectionError();
        }
    }

    private boolean isInternetAvailable() {
        return InternetConnectionHelper.isInternetAvailable(NJCApplication.getInstance());
    }

    @Override
    public void onEmailComplete() {
        if (mView != null) {
            mView.showEmailProgressComplete();
        }
    }

    @Override
    public boolean isEmailSent() {
        return mIsEmailSent;
    }

    @Override
    public Locale getCurrentLocale(Context context){
        // API 24 and later expose a list of locales, whose first entry is the primary one; older
        // versions have a single locale field.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    @Override
    public void onRetryPressed() {
        // A retry reads the typed text again in sendEmail but does not re-validate or re-save it.
        trySendEmail();
    }

    /**
     * Delivered on the main thread, so the view call in onEmailComplete happens there even though
     * Volley's callback posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailSentSuccess(EmailSentSuccessEvent event) {
        onEmailComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailSentFailure(EmailSentFailureEvent event) {
        // showServerError also posts this event, so a server error returns to the email entry
        // before the server error is shown.
        showEmailEntry();
    }


    private void saveEmail(String email) {
        FireLog.i(this, "Saving user's email: %s", email);
        Prefs.get().setOnboardingEmail(email);
        AnalyticsManager.get().registerUserEmail(email);
    }

    private void showEmailEntry() {
        if (mView != null) {
            mView.showEmailEntry();
        }
    }

    private boolean validateEmail() {
        // Returns false with nothing stored when the trimmed text fails InputHelper.isValidEmail.
        String email = mView.getTypedEmail().trim();
        if (InputHelper.isValidEmail(email)) {
            saveEmail(email);
            AnalyticsManager.get().eventIntroMusicPromo(email, false);
            return true;
        } else {
            return false;
        }
    }

    private void showInvalidEmail() {
        if (mView != null) {
            mView.showInvalidEmail();
        }
    }

    private void sendEmail() {
        try {
            Context context = NJCApplication.getInstance();

            Locale local = getCurrentLocale(context);
            String url = "";
            String email = "";

            // Uses the same exact locale match as the terms link, so an en_GB device posts to the
            // UK form and en_US to the default one.
            if (local.equals(Locale.GERMANY)) {
                url = "https://formkeep.com/f/FORM_ID_DE";
            } else if (local.equals(Locale.UK)) {
                url = "https://formkeep.com/f/FORM_ID_UK";
            } else {
                url = "https://formkeep.com/f/FORM_ID_DEFAULT";
            }

            // The typed text is posted trimmed, matching the value saveEmail stored.
            email = mView.getTypedEmail().trim();

            // Created lazily on the first send and reused after that.
            if (sRequestQueue == null) {
                sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            RequestQueue requestQueue = sRequestQueue;
            // getParams runs later, when Volley builds the request body, so the anonymous request
            // captures a final copy of the email.
            final String finalEmail = email;
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Inside the anonymous listener, this refers to the listener, not the
                    // presenter, so the log is tagged with that object.
                    FireLog.i(this, "Presenter - email successful sent. Response: %s", response);
                    postEmailSuccessfulEvent();
                    mIsEmailSent = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The form service answers a successful post with a redirect
                    if (error.networkResponse != null && error.networkResponse.statusCode == 302) {
                        // A 302 is treated as a successful submission and handled exactly like
                        // onResponse.
                        postEmailSuccessfulEvent();
                        mIsEmailSent = true;
                    } else if (error instanceof ServerError) {
                        showServerError();
                    } else {
                        // Any other failure that is not a redirect or ServerError is shown as a
                        // connection problem after returning to the entry screen.
                        FireLog.e(this, error, "Presenter - failed to send email.");
                        showEmailEntry();
                        showNoInternetError();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    // Volley sends this map as a form-encoded body with the single field email.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", finalEmail);

                    return params;
                }
            };

            requestQueue.add(sr);
        } catch (Exception e) {
            // Exceptions while building or queueing the request are printed and not rethrown, so
            // no bus event is posted for them.
            e.printStackTrace();
        }
    }

    private void showServerError() {
        postEmailFailureEvent();
        if(mView != null) {
            mView.showServerError();
        }
    }

    private void postEmailSuccessfulEvent() {
        NJCEventBus.get().post(new EmailSentSuccessEvent());
    }

    private void postEmailFailureEvent() {
        NJCEventBus.get().post(new EmailSentFailureEvent());
    }

}
