/*
 * Holds a mutable token for an alert-deletion response payload; the token stays null until
 * setToken is called, and getToken returns whatever was set last.
 */
package com.garnelix.ue.avs.lib.v20160207.message.response.alerts;

import com.garnelix.ue.avs.lib.v20160207.message.Payload;

public final class DeleteAlert extends Payload {
	private String mToken;

	public void setToken(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}
}
