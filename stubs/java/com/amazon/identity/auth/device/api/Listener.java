/*
 * Stand-in for the sign-in SDK interface com.amazon.identity.auth.device.api.Listener, which no
 * package registry serves: a success/error callback pair.
 */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {

    void onSuccess(T result);

    void onError(U error);
}
