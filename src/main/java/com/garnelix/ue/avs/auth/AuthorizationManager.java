package com.garnelix.ue.avs.auth;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.android.volley.VolleyError;
import com.garnelix.ue.avs.tools.AVSPrefs;
import com.garnelix.ue.avs.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interacts with {@link com.amazon.identity.auth.device.api.authorization.AuthorizationManager} to obtain authorization via LWA.
 */
public class AuthorizationManager {

    /**
     * Set by init(); get() throws until init() has run, and a later init() replaces it.
     */
    private static AuthorizationManager sInstance;
    private static final String PRODUCT_INSTANCE_ATTRIBUTES = "productInstanceAttributes";
    private static final String DEVICE_SERIAL_NUMBER = "deviceSerialNumber";
    private static final String PRODUCT_ID = "productID";
    private static final String ALL_SCOPE = "alexa:all";
    private static final String CODE_VERIFIER = "code_verifier";
    private static final String CODE_CHALLENGE_METHOD = "S256";

    private Context mContext;

    private AuthorizationManager(Context context) {
        this.mContext = context;
    }

    public static void init(Context context) {
        sInstance = new AuthorizationManager(context);
    }

    private static boolean isInitialized() {
        return !(sInstance == null);
    }

    public static synchronized AuthorizationManager get() {
        if (!isInitialized()) {
            throw new IllegalStateException(
                    "AuthorizationManager not initialized. Call init().");
        }
        return sInstance;
    }

    /**
     * Stored account data is cleared only after sign-out succeeds and stays on error. The listener
     * may be null.
     */
    public void logOut(final Listener<Void, AuthError> listener) {
        com.amazon.identity.auth.device.api.authorization.AuthorizationManager.signOut(mContext, new Listener<Void, AuthError>() {

            @Override
            public void onSuccess(Void aVoid) {
                AVSPrefs.get().clearAccountData();
                if (listener != null) listener.onSuccess(aVoid);
            }

            @Override
            public void onError(AuthError authError) {
                if (listener != null) listener.onError(authError);
            }
        });
    }

    /**
     * Exchanges the result from authorizing the user for tokens and passes the client id
     * and the refresh token to the listener.
     *
     * @param result          the result object received from authorizing the user
     * @param processAuthorizeResultListener the listener notified of success or errors, may be null
     */
    public void processAuthorizeResult(final AuthorizeResult result, final ProcessAuthorizeResultListener processAuthorizeResultListener) {

        // Sends the same persisted code verifier whose hash went out as the challenge in
        // authorizeUser. Under PKCE the token exchange fails if the verifier does not match that
        // challenge.
        TokenManager.getAccessToken(
                mContext,
                getCodeVerifier(),
                result,
                new TokenManager.TokenResponseCallback() {
                    @Override
                    public void onSuccess(TokenManager.TokenResponse token) {
                        if(processAuthorizeResultListener != null) {
                            processAuthorizeResultListener.onSuccess(result.getClientId(), token.refresh_token);
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        if(processAuthorizeResultListener != null) {
                            processAuthorizeResultListener.onError(error);
                        }
                    }
                });
    }

    /**
     * Fetches the access token.
     *
     * @param callback the callback which will be notified of success or errors
     * @param refresh boolean to refresh the existing token or not.
     */
    public void requestAccessToken(final AccessTokenListener callback, boolean refresh) {

        // Unlike the other listeners in this class, callback is not null-checked and must be
        // non-null.
        TokenManager.getAccessToken(
                mContext,
                new TokenManager.TokenCallback() {
                    @Override
                    public void onSuccess(String tokenString) {
                        callback.onAccessTokenReceived(tokenString);
                    }

                    @Override
                    public void onFailure(Throwable tx) {
                        callback.onAccessTokenFailed();
                    }
                },
                refresh);
    }

    /**
     * Checks if the user is authorized
     *
     * @return true if the user is authorized.
     */
    public boolean isAuthorized() {
        return TokenManager.isHasToken();
    }

    /**
     * Authorize the user and fetch the necessary information in order
     * to make a requestCapabilities to the AVS service
     * @param productId   the product ID provided when registering your device with amazon
     * @param dsn         the device serial number for this device
     * @param requestContext the request context used for the authorize request
     */
    public void authorizeUser(final String productId, final String dsn, final RequestContext requestContext) {

        // Builds {"productID": productId, "productInstanceAttributes": {"deviceSerialNumber":
        // dsn}} as the data for the alexa:all scope.
        final JSONObject scopeData = new JSONObject();
        final JSONObject productInstanceAttributes = new JSONObject();

        // On a JSON error only the stack trace is printed. authorize is then never called and the
        // caller gets no callback.
        try {
            productInstanceAttributes.put(DEVICE_SERIAL_NUMBER, dsn);
            scopeData.put(PRODUCT_INSTANCE_ATTRIBUTES, productInstanceAttributes);
            scopeData.put(PRODUCT_ID, productId);
            // This method returns nothing. The authorize outcome reaches the listeners registered
            // on requestContext.
            com.amazon.identity.auth.device.api.authorization.AuthorizationManager.authorize(new AuthorizeRequest.Builder(
                            requestContext)
                            .addScope(ScopeFactory.scopeNamed(ALL_SCOPE, scopeData))
                            .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                            .withProofKeyParameters(getCodeChallenge(), CODE_CHALLENGE_METHOD)
                            .build()
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * S256 expects the base64url encoding of the verifier's SHA-256 hash, so this must stay in
     * step with CODE_CHALLENGE_METHOD.
     */
    private String getCodeChallenge() {
        return Utils.base64UrlEncode(Utils.getHash(getCodeVerifier()));
    }

    /**
     * Created once and persisted, so the challenge and the later token exchange use the same
     * verifier. An empty or missing stored value counts as absent.
     */
    private String getCodeVerifier() {
        String codeVerifier = AVSPrefs.get().getCodeVerifier();
        if (TextUtils.isEmpty(codeVerifier)) {
            codeVerifier = Utils.createCodeVerifier();
            AVSPrefs.get().setCodeVerifier(codeVerifier);
        }

        return codeVerifier;
    }


}
