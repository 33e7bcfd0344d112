/*
 * Collects an email address during onboarding, validates and stores it, then sends it as a form
 * field in a Volley POST request. View callbacks (onEmailEntered, onRetryPressed) check
 * connectivity, show progress and queue the request. The Volley listeners report the outcome as
 * success or failure events on the app event bus. This presenter subscribes to those events
 * between onStart and onStop and uses them to switch the view to the complete state or back to
 * email entry. mIsEmailSent records a finished send for the view to query.
 */
package com.garnelix.logiux.newjackcity.presenter;

import android.content.Context;
import android.os.Build;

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
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IOnboardingEmailView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OnboardingDeezerEmailPresenter extends Presenter<IOnboardingEmailView> implements IOnboardingEmailPresenter {


    /**
     * Set to true in both success paths of the request listeners and never reset, so once true it
     * stays true for this presenter instance.
     */
    private boolean mIsEmailSent = false;

    /**
     * Static, so every instance of this presenter shares one queue and it outlives any single
     * screen.
     */
    private static RequestQueue sRequestQueue;

    /**
     * Creates the queue lazily on first use; synchronized so that two concurrent first calls
     * cannot each build their own queue.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here lets the @Subscribe methods below receive the events posted by the
        // request listeners; events posted after onStop are not delivered to this instance.
        NJCEventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NJCEventBus.get().unregister(this);
    }

    @Override
    public void onContinuePressed() {
        // Continue only posts the finish event; it does not consult mIsEmailSent.
        NJCEventBus.get().post(new OnboardingEmailFinishedEvent());
    }

    @Override
    public void onSkipPressed() {
        // Skipping stores null as the email, and the analytics event gets a null email with its
        // skipped flag set to true.
        saveEmail(null);
        NJCEventBus.get().post(new OnboardingEmailFinishedEvent());
        AnalyticsManager.get().eventIntroMusicPromo(null, true);
    }

    @Override
    public void onToolbarBackPressed() {
        // Back navigation is sent as an AmazonLoginSuccessEvent rather than a separate back event.
        NJCEventBus.get().post(new AmazonLoginSuccessEvent());
    }

    @Override
    public void onTermsAndConditionsPressed() {
        mView.openUrl("https://www.deezer.com/give/ultimateears");
    }

    @Override
    public void onEmailEntered() {
        // The view must be attached because validateEmail and sendEmail call mView without their
        // own checks.
        if(mView != null) {
            // validateEmail has side effects: a valid address is saved and reported to analytics
            // before any network check, so it stays stored even if the send then fails.
            if(validateEmail()) {
                trySendEmail();
            }
            else {
                showInvalidEmail();
            }
        }
    }

    private void trySendEmail() {
        // Connectivity is checked before the progress indicator appears, so with no connection the
        // view stays on email entry and only the error is shown.
        if(isInternetAvailable()) {
            mView.showEmailEntryProgress();
            sendEmail();
        }
        else {
            showNoInternetError();
        }
    }

    private void showNoInternetError() {
        if(mView != null){
            mView.showNoInternetConnectionError();
        }
    }

    private boolean isInternetAvailable() {
        return InternetConnectionHelper.isInternetAvailable(NJCApplication.getInstance());
    }

    @Override
    public void onEmailComplete() {
        if(mView != null) {
            mView.showEmailProgressComplete();
        }
    }

    @Override
    public boolean isEmailSent() {
        return mIsEmailSent;
    }

    /**
     * Configuration.getLocales exists from API 24 (N) on, and its first entry is the
     * highest-priority locale; older versions read the deprecated single locale field.
     */
    @Override
    public Locale getCurrentLocale(Context c) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return c.getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return c.getResources().getConfiguration().locale;
        }
    }

    @Override
    public void onRetryPressed() {
        // Retry goes straight to the connectivity check and send without validating again;
        // sendEmail re-reads the text field for the address.
        trySendEmail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailSentSuccess(EmailSentSuccessEvent event) {
        onEmailComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmailSentFailure(EmailSentFailureEvent event) {
        // This also runs after showServerError posts the failure event, so a server error returns
        // to the email entry before the server error is shown.
        showEmailEntry();
    }


    /**
     * Called with null from onSkipPressed; the same value goes to both preferences and analytics.
     */
    private void saveEmail(String email) {
        FireLog.i(this, "Saving user's email: %s", email);
        Prefs.get().setOnboardingEmail(email);
        AnalyticsManager.get().registerUserEmail(email);
    }

    private void showEmailEntry() {
        if(mView != null) {
            mView.showEmailEntry();
        }
    }

    private boolean validateEmail() {
        // Whitespace is trimmed before validation and the trimmed form is saved; sendEmail trims
        // the same way, so the saved and posted addresses match while the field is unchanged.
        String email = mView.getTypedEmail().trim();

        if(InputHelper.isValidEmail(email)) {
            saveEmail(email);
            AnalyticsManager.get().eventIntroMusicPromo(email, false);
            return true;
        }
        return false;
    }

    private void showInvalidEmail() {
        if(mView != null) {
            mView.showInvalidEmail();
        }
    }

    private void sendEmail() {
        try{
            final Context context = NJCApplication.getInstance();
            // Declared final so that the anonymous getParams override below can capture it.
            final String email  = mView.getTypedEmail().trim();
            // Reuses one shared queue for all sends. The application context keeps the queue from
            // holding a reference to the activity.
            RequestQueue queue = getRequestQueue(context);
            // For a POST StringRequest, Volley builds a form-encoded body from getParams; Volley's
            // default queue delivers both listeners on the main thread.
            StringRequest postRequest = new StringRequest(
                                            Request.Method.POST,
                                            "https://formkeep.com/f/YOUR_FORM_ID",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    FireLog.i(this, "Presenter - email successful sent. Response: %s", response);
                                                    // The event is posted from the main thread to a
                                                    // MAIN-mode subscriber, so onEmailSentSuccess runs
                                                    // synchronously here; onEmailComplete therefore runs
                                                    // before mIsEmailSent becomes true.
                                                    postEmailSuccessfulEvent();
                                                    mIsEmailSent = true;
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {

                                                    // Volley reports HTTP statuses outside the success
                                                    // range here, with networkResponse filled in.
                                                    // networkResponse is null when no response arrived
                                                    // at all, as with a timeout or a lost connection.
                                                    if (error.networkResponse != null
                                                            && (error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 404)) {
                                                        // 302 and 404 are treated as a successful submission
                                                        postEmailSuccessfulEvent();
                                                        mIsEmailSent = true;
                                                    } else if(error instanceof ServerError) {
                                                        FireLog.d(this, "Deezer Network error code : " + error.networkResponse.statusCode);
                                                        showServerError();
                                                    } else {
                                                        FireLog.e(this, error, "Presenter - failed to send email.");
                                                        showEmailEntry();
                                                        showNoInternetError();
                                                    }

                                                }
                                            }
                                        ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("email", email);
                    return params;
                }
            };

            // Queuing starts the request asynchronously, so sendEmail returns before either
            // listener runs.
            queue.add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showServerError() {
        postEmailFailureEvent();
        if(mView != null) {
            mView.showServerError();
        }
    }

    /**
     * Outcomes go through the event bus rather than direct view calls, so any other registered
     * subscriber receives them as well.
     */
    private void postEmailSuccessfulEvent() {
        NJCEventBus.get().post(new EmailSentSuccessEvent());
    }

    private void postEmailFailureEvent() {
        NJCEventBus.get().post(new EmailSentFailureEvent());
    }
}
