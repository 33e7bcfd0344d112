/*
 * Stand-in for the sign-in SDK class
 * com.amazon.identity.auth.device.api.authorization.AuthorizationManager, which no package registry
 * serves. No sign-in service is contacted: authorize() completes the sign-in for the request it is
 * given, handing the listeners registered on the request's context an AuthorizeResult whose values
 * are derived from the request:
 *  - authorization code: base64url (no padding) of the UTF-8 JSON
 *    {"code_challenge", "code_challenge_method", "scope": {name: scope data}, "nonce"}, so a token
 *    endpoint stand-in can check the PKCE code verifier against the challenge; the random nonce
 *    makes each sign-in's code a new one, as the sign-in service issues;
 *  - client id: "client." + the productID found in the scope data (just "client" without one);
 *  - redirect URI: "<application package>://authorize".
 * signOut() always succeeds.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AuthorizationManager {

    private static final String PRODUCT_ID = "productID";

    private AuthorizationManager() {
    }

    public static void authorize(final AuthorizeRequest request) {
        final RequestContext requestContext = request.getRequestContext();
        final AuthorizeResult result;
        try {
            result = new AuthorizeResult(authorizationCode(request), clientId(request),
                    requestContext.getContext().getPackageName() + "://authorize");
        } catch (JSONException e) {
            final AuthError error = new AuthError(e.getMessage());
            post(() -> {
                for (AuthorizeListener listener : requestContext.getListeners()) {
                    listener.onError(error);
                }
            });
            return;
        }
        post(() -> {
            for (AuthorizeListener listener : requestContext.getListeners()) {
                listener.onSuccess(result);
            }
        });
    }

    public static void signOut(Context context, final Listener<Void, AuthError> listener) {
        post(() -> listener.onSuccess(null));
    }

    private static String authorizationCode(AuthorizeRequest request) throws JSONException {
        JSONObject scopes = new JSONObject();
        for (Scope scope : request.getScopes()) {
            scopes.put(scope.getName(), scope.getScopeData() == null ? new JSONObject() : scope.getScopeData());
        }
        JSONObject code = new JSONObject();
        code.put("code_challenge", request.getCodeChallenge());
        code.put("code_challenge_method", request.getCodeChallengeMethod());
        code.put("scope", scopes);
        code.put("nonce", UUID.randomUUID().toString());
        return Base64.encodeToString(code.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String clientId(AuthorizeRequest request) {
        for (Scope scope : request.getScopes()) {
            JSONObject data = scope.getScopeData();
            if (data != null && data.optString(PRODUCT_ID, "").length() > 0) {
                return "client." + data.optString(PRODUCT_ID);
            }
        }
        return "client";
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
