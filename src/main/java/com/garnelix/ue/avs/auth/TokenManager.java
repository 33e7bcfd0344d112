package com.garnelix.ue.avs.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.garnelix.ue.avs.tools.AVSPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Obtains tokens from the login service's OAuth token endpoint: swaps an authorization code and
 * its PKCE code verifier for an access and a refresh token, refreshes the access token, and keeps
 * the tokens in {@link AVSPrefs}. Callbacks run on the main thread.
 *
 * The endpoint's address is a setting: {@link #PREF_TOKEN_ENDPOINT} in the SharedPreferences
 * file {@link #SETTINGS_NAME} (see {@link #setTokenEndpoint}), by default
 * {@link #DEFAULT_TOKEN_ENDPOINT}.
 */
public class TokenManager {

    public static final String DEFAULT_TOKEN_ENDPOINT = "https://api.amazon.com/auth/o2/token";
    public static final String SETTINGS_NAME = "TokenManagerPreferences";
    public static final String PREF_TOKEN_ENDPOINT = "PREF_TOKEN_ENDPOINT";
    private static final String PREF_CLIENT_ID = "PREF_CLIENT_ID";

    private static final String GRANT_TYPE = "grant_type";
    private static final String GRANT_AUTHORIZATION_CODE = "authorization_code";
    private static final String GRANT_REFRESH_TOKEN = "refresh_token";
    private static final String CODE = "code";
    private static final String REDIRECT_URI = "redirect_uri";
    private static final String CLIENT_ID = "client_id";
    private static final String CODE_VERIFIER = "code_verifier";
    private static final String REFRESH_TOKEN = "refresh_token";

    private static final int TIMEOUT_MS = 10000;

    private static RequestQueue sRequestQueue;

    /**
     * The token endpoint's JSON answer.
     */
    public static class TokenResponse {
        public String access_token;
        public String refresh_token;
        public String token_type;
        public long expires_in;
    }

    public interface TokenResponseCallback {
        void onSuccess(TokenResponse token);

        void onFailure(VolleyError error);
    }

    public interface TokenCallback {
        void onSuccess(String token);

        void onFailure(Throwable error);
    }

    /**
     * Exchanges the authorization code of a completed sign-in for tokens.
     */
    public static void getAccessToken(Context context, String codeVerifier, AuthorizeResult result,
                                      TokenResponseCallback callback) {
        getSettings(context).edit().putString(PREF_CLIENT_ID, result.getClientId()).apply();

        Map<String, String> params = new HashMap<>();
        params.put(GRANT_TYPE, GRANT_AUTHORIZATION_CODE);
        params.put(CODE, result.getAuthorizationCode());
        params.put(REDIRECT_URI, result.getRedirectURI());
        params.put(CLIENT_ID, result.getClientId());
        params.put(CODE_VERIFIER, codeVerifier);
        requestTokens(context, params, callback);
    }

    /**
     * Hands over the stored access token while it is valid, otherwise (or when refresh is true)
     * gets a new one with the stored refresh token.
     */
    public static void getAccessToken(Context context, final TokenCallback callback, boolean refresh) {
        AVSPrefs prefs = AVSPrefs.get();
        if (!prefs.isHasTokens()) {
            callback.onFailure(new IllegalStateException("No tokens stored: the user has not signed in."));
            return;
        }
        if (!refresh && System.currentTimeMillis() < prefs.getTokenExpiresActual()) {
            callback.onSuccess(prefs.getAccessToken());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put(GRANT_TYPE, GRANT_REFRESH_TOKEN);
        params.put(REFRESH_TOKEN, prefs.getRefreshToken());
        params.put(CLIENT_ID, getSettings(context).getString(PREF_CLIENT_ID, ""));
        requestTokens(context, params, new TokenResponseCallback() {
            @Override
            public void onSuccess(TokenResponse token) {
                callback.onSuccess(token.access_token);
            }

            @Override
            public void onFailure(VolleyError error) {
                callback.onFailure(error);
            }
        });
    }

    public static boolean isHasToken() {
        return AVSPrefs.get().isHasTokens();
    }

    public static String getTokenEndpoint(Context context) {
        return getSettings(context).getString(PREF_TOKEN_ENDPOINT, DEFAULT_TOKEN_ENDPOINT);
    }

    public static void setTokenEndpoint(Context context, String endpoint) {
        getSettings(context).edit().putString(PREF_TOKEN_ENDPOINT, endpoint).commit();
    }

    private static void requestTokens(Context context, final Map<String, String> params,
                                      final TokenResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, getTokenEndpoint(context),
                response -> {
                    TokenResponse token;
                    try {
                        token = parseTokenResponse(response);
                    } catch (JSONException e) {
                        callback.onFailure(new ParseError(e));
                        return;
                    }
                    AVSPrefs.get().saveTokenData(token.access_token, token.refresh_token, token.expires_in,
                            System.currentTimeMillis() + token.expires_in * 1000);
                    callback.onSuccess(token);
                },
                callback::onFailure) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // An authorization code is good for one exchange only, so a request is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * A refresh answer may leave out the refresh token; the stored one then stays in use.
     */
    private static TokenResponse parseTokenResponse(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        TokenResponse token = new TokenResponse();
        token.access_token = json.getString("access_token");
        token.refresh_token = json.has("refresh_token")
                ? json.getString("refresh_token") : AVSPrefs.get().getRefreshToken();
        token.token_type = json.optString("token_type");
        token.expires_in = json.getLong("expires_in");
        return token;
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Built by hand rather than with Volley.newRequestQueue, which also refers to the Apache
            // HTTP client of old platforms. Token answers are never cached.
            sRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    private static SharedPreferences getSettings(Context context) {
        return context.getApplicationContext().getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }
}
