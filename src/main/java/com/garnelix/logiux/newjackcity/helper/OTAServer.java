/*
 * Lists the update servers, each pairing a host and path string with a title string resource and a
 * flag that decides whether it is offered. shownOtaServers filters values() by that flag and keeps
 * declaration order.
 */
package com.garnelix.logiux.newjackcity.helper;

import com.garnelix.logiux.newjackcity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The enum represents the settings for OTA server
 */
public enum OTAServer {
	PRODUCTION("updates.example", R.string.dev_options_ota_server_production, true),
    STAGING("203.0.113.10:80", R.string.dev_options_ota_server_staging, true),
    TELCO("203.0.113.10:80/app/telcodemo", R.string.dev_options_ota_server_telco, false),
    AMAZON("203.0.113.10:80/app/avscert", R.string.dev_options_ota_server_amazon, true),
	SPOTIFY_CERTIFICATION("203.0.113.10/app/spotifycert",R.string.dev_options_ota_server_spotifycert, true),
	BETA("203.0.113.10/app/beta", R.string.dev_options_ota_server_beta, true);

	public final String url;
	public final int titleId;
	final boolean show;

	OTAServer(final String u, final int t, final boolean s) {
		url = u;
		titleId = t;
		show = s;
	}

	/**
	 * Builds a new array on each call. With the current flags, TELCO is the one constant left out,
	 * so five servers come back.
	 */
	public static OTAServer[] shownOtaServers() {
		final List<OTAServer> servers = new ArrayList<>();
		for (OTAServer s : values())
			if (s.show)
				servers.add(s);
		return servers.toArray(new OTAServer[servers.size()]);
	}
}
