/*
 * Stand-in for the sign-in SDK class com.amazon.identity.auth.device.AuthError, which no package
 * registry serves. Holds only what the app uses: an exception carrying a message.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }
}
