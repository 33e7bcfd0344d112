/*
 * Stand-in for the sign-in SDK class
 * com.amazon.identity.auth.device.api.authorization.AuthorizeListener, which no package registry
 * serves: the callbacks registered on a RequestContext for the outcome of an authorize request.
 */
package com.amazon.identity.auth.device.api.authorization;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public abstract class AuthorizeListener implements Listener<AuthorizeResult, AuthError> {

    @Override
    public abstract void onSuccess(AuthorizeResult result);

    @Override
    public abstract void onError(AuthError error);

    public abstract void onCancel(AuthCancellation cancellation);
}
