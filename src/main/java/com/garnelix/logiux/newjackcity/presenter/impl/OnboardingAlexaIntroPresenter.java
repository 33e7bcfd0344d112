/*
 * Drives the sign-in-with-Amazon step of onboarding for the connected speaker. registerAlexa
 * creates the request context and attaches mAuthorizeListener, and this has to happen before
 * onSignInPressed or resumeAlexaContext use that context. A sign-in press reads the device's
 * serial number and hardware info together, maps the model to a product id and starts
 * authorization. The listener then receives the result, turns it into a client id and refresh
 * token, and writes both to the device in order. A successful write, or a skip confirmation,
 * records the choice in Prefs, posts an event on the app bus and reports it to analytics.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.avs.AlexaDeviceAuthData;
import com.garnelix.logiux.newjackcity.avs.AlexaDeviceConstants;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaIntroSkipEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AmazonLoginSuccessEvent;
import com.garnelix.logiux.newjackcity.helper.InternetConnectionHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingAlexaIntroPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IOnboardingAlexaIntroView;
import com.garnelix.ue.avs.auth.AuthorizationManager;
import com.garnelix.ue.avs.auth.ProcessAuthorizeResultListener;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;

import rx.Observable;

public class OnboardingAlexaIntroPresenter extends
                                              Presenter<IOnboardingAlexaIntroView> implements IOnboardingAlexaIntroPresenter {
    /**
     * Set after the first success handling, so later success calls on this presenter only log and
     * do not repeat the preference write, event or analytics.
     */
    private boolean issuedLoginSuccess = false;

    @Override
    public void onSignInPressed() {
        if (mView == null) {
            return;
        }

        FireLog.i(this, "USER - Pressed Sign in with Amazon.");
        final Context applicationContext = NJCApplication.getInstance();
        // Without internet only the view is told; with internet but no connected device the press
        // has no visible effect.
        if (InternetConnectionHelper.isInternetAvailable(applicationContext)) {
            Device device = DeviceManager.getInstance().getConnectedDevice();
            if (device != null) {
                // zip waits for one value from each device query and combines them into
                // AlexaDeviceAuthData; if either query fails, the error branch runs instead.
                Observable.zip(device.getSerialNumber(),
                               device.getHardwareInfo(),
                               (AlexaDeviceAuthData::new))
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .subscribe(serialNumberAndHwInfoPair -> {
                                       // The product id depends only on the hardware model and is
                                       // sent with the serial number, so authorization is tied to
                                       // this device.
                                       String productId = AlexaDeviceConstants
                                               .getProductId(serialNumberAndHwInfoPair.hardwareInfo.getModel());
                                       FireLog.i(this, "Device productId: " + productId);
                                       // Passes mRequestContext, so the outcome arrives at
                                       // mAuthorizeListener, registered on that context in
                                       // registerAlexa.
                                       AuthorizationManager.get().authorizeUser(productId,
                                                                                serialNumberAndHwInfoPair.serialNumber,
                                                                                mRequestContext);
                                   },
                                   error -> {
                                       FireLog.e(this, error, "Can't get Device serial number or hardware info");
                                       if (mView != null) {
                                           mView.showErrorToast("Check your device connection");
                                       }
                                   });
            }
        } else {
            mView.showInternetDisabled();
        }

    }

    @Override
    public void onSkipPressed() {
        FireLog.i(this, "USER - Pressed skip Amazon sign in.");
        if (mView != null) {
            mView.showSkipSetupAlert();
        }
    }

    @Override
    public void onSkipConfirmed() {
        FireLog.i(this, "USER - Pressed skip Amazon sign in confirmed.");
        // Stores true on skip and false on a successful sign-in, so the flag records which way the
        // user left this step.
        Prefs.get().setAlexaIntroShow(true);
        NJCEventBus.get().post(new AlexaIntroSkipEvent());
        // The first argument is true here and false on both sign-in success and error; the second
        // argument carries an error message only on failure.
        AnalyticsManager.get().eventIntroAlexaSingIn(true, null);
    }

    @Override
    public void onAmazonLoginSuccess() {
        FireLog.i(this, "Success login to Amazon.");
        // The guard is needed because the device-write subscriber below calls this once for each
        // item the writes emit, which can be more than once.
        if (!issuedLoginSuccess) {
            Prefs.get().setAlexaIntroShow(false);
            NJCEventBus.get().post(new AmazonLoginSuccessEvent());
            AnalyticsManager.get().registerAmazonStatus("Signed in");
            AnalyticsManager.get().eventIntroAlexaSingIn(false, null);
            issuedLoginSuccess = true;
        }
    }

    @Override
    public void onAmazonLoginError(Exception e) {
        FireLog.e(this, e, "Problem with login to Amazon.");
        if (mView != null) {
            mView.showErrorToast("Problem with login to Amazon.");
        }

        // getMessage may be null, in which case analytics gets a null reason, just as on the
        // success path.
        AnalyticsManager.get().eventIntroAlexaSingIn(false, e.getMessage());
    }

    @Override
    public void onAmazonLoginCancel() {
        FireLog.i(this, "USER - Cancel login to Amazon.");
    }

    /**
     * RequestContext for the authorize request.
     */
    private RequestContext mRequestContext;

    /**
     * The listener for authorization requests.
     */
    private AuthorizeListener mAuthorizeListener = new AuthorizeListener() {

        /**
         * Authorization was completed successfully.
         */
        @Override
        public void onSuccess(final AuthorizeResult response) {

            // The raw authorization response still has to be processed into a client id and
            // refresh token before the device can use it.
            AuthorizationManager.get().processAuthorizeResult(response, new ProcessAuthorizeResultListener() {

                @Override
                public void onSuccess(final String clientId, final String refreshToken) {

                    final Device device = DeviceManager.getInstance().getConnectedDevice();

                    if (device != null) {
                        // concat subscribes to the refresh-token write only after the client id
                        // write completes, and an error in either stops the chain and goes to the
                        // error branch.
                        Observable.concat(device.setAVSID(clientId),
                                          device.setAVSRefreshToken(refreshToken))
                                .compose(
                                        SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                .subscribe(ignored -> {
                                	// Runs once per emitted item, which is why
                                	// onAmazonLoginSuccess keeps its own once-only flag.
                                	onAmazonLoginSuccess();
                                }, error -> {
                                    FireLog.e(OnboardingAlexaIntroPresenter.this, error, "Failed to set refresh token or client id");
                                    if (mView != null) {
                                        mView.showErrorToast("Failed to set refresh token or client id");
                                    }
                                });
                    }
                    else {
                        if (mView != null) {
                            mView.showErrorToast("Device not connected.");
                        }
                    }
                }

                @Override
                public void onError(final Exception e) {
                    // Processing errors and authorization errors share onAmazonLoginError, so both
                    // show a toast and report the message to analytics.
                    onAmazonLoginError(e);
                }
            });

        }

        @Override
        public void onError(final AuthError ae) {
            onAmazonLoginError(ae);
        }

        @Override
        public void onCancel(final AuthCancellation cancellation) {
            // A cancel is only logged, and the view keeps showing the sign-in step.
            onAmazonLoginCancel();
        }
    };

    /**
     * This method registers the AuthorizeListener.
     */
    @Override
    public void registerAlexa(Context context) {

        /**
         * Create Request Context for the authorize request.
         */
        mRequestContext = RequestContext.create(context);
        // Registering the listener on the context is what routes authorization results back into
        // this presenter.
        mRequestContext.registerListener(mAuthorizeListener);

    }

    /**
     * Resumes the request context.
     */
    @Override
    public void resumeAlexaContext() {
        // registerAlexa must have run first, since mRequestContext is only assigned there.
        mRequestContext.onResume();
    }
}
