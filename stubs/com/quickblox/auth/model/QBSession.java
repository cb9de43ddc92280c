/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.auth.model;

/** A QuickBlox session: its token goes with the requests that follow. */
public class QBSession {

	private String token;

	public String getToken() {
		return token;
	}
}
