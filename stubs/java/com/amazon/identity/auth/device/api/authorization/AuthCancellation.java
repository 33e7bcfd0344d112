/*
 * Stand-in for the sign-in SDK class
 * com.amazon.identity.auth.device.api.authorization.AuthCancellation, which no package registry
 * serves. The stand-in never cancels, so the class only exists for the callback's signature.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
}
