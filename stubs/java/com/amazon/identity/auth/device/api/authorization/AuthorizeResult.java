/*
 * Stand-in for the sign-in SDK class
 * com.amazon.identity.auth.device.api.authorization.AuthorizeResult, which no package registry
 * serves: the authorization code, client id and redirect URI of a completed sign-in.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {

    private final String authorizationCode;
    private final String clientId;
    private final String redirectURI;

    public AuthorizeResult(String authorizationCode, String clientId, String redirectURI) {
        this.authorizationCode = authorizationCode;
        this.clientId = clientId;
        this.redirectURI = redirectURI;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectURI;
    }
}
