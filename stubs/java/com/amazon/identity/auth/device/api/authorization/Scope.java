/*
 * Stand-in for the sign-in SDK interface com.amazon.identity.auth.device.api.authorization.Scope,
 * which no package registry serves: a named scope with optional scope data.
 */
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public interface Scope {

    String getName();

    JSONObject getScopeData();
}
