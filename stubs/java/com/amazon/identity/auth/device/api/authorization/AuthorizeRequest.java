/*
 * Stand-in for the sign-in SDK class
 * com.amazon.identity.auth.device.api.authorization.AuthorizeRequest, which no package registry
 * serves: the request context, scopes and PKCE parameters of one sign-in.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder collects the values; build() copies its scope list into an unmodifiable list, so scopes
 * added to the builder afterwards leave a built request unchanged.
 */
public class AuthorizeRequest {

    public enum GrantType {
        ACCESS_TOKEN,
        AUTHORIZATION_CODE
    }

    private final RequestContext requestContext;
    private final List<Scope> scopes;
    private final String codeChallenge;
    private final String codeChallengeMethod;

    private AuthorizeRequest(Builder builder) {
        this.requestContext = builder.requestContext;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(builder.scopes));
        this.codeChallenge = builder.codeChallenge;
        this.codeChallengeMethod = builder.codeChallengeMethod;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    public static class Builder {
        private final RequestContext requestContext;
        private final List<Scope> scopes = new ArrayList<>();
        private String codeChallenge;
        private String codeChallengeMethod;

        public Builder(RequestContext requestContext) {
            this.requestContext = requestContext;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /**
         * The stand-in always completes with an authorization code, so the grant type is not kept.
         */
        public Builder forGrantType(GrantType grantType) {
            return this;
        }

        public Builder withProofKeyParameters(String codeChallenge, String codeChallengeMethod) {
            this.codeChallenge = codeChallenge;
            this.codeChallengeMethod = codeChallengeMethod;
            return this;
        }

        public AuthorizeRequest build() {
            return new AuthorizeRequest(this);
        }
    }
}
