/*
 * Callback reporting the client ID and refresh token, or a failure.
 */
package com.garnelix.ue.avs.auth;

public interface ProcessAuthorizeResultListener {
    void onSuccess(String clientId, String refreshToken);
    void onError(Exception e);
}
