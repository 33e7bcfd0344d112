/*
 * Carries a single token string as an alert request payload; the token is set once in the
 * constructor and cannot change afterwards.
 */
package com.garnelix.ue.avs.lib.v20160207.message.request.alerts;

import com.garnelix.ue.avs.lib.v20160207.message.Payload;

public class AlertPayload extends Payload {
	private final String mToken;

	public AlertPayload(String token) {
		mToken = token;
	}

	public String getToken() {
		return mToken;
	}
}
