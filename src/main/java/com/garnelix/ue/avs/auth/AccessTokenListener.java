package com.garnelix.ue.avs.auth;

/**
 * Receives the outcome of an access token request.
 */
public interface AccessTokenListener {
    void onAccessTokenReceived(String accessToken);

    void onAccessTokenFailed();
}
