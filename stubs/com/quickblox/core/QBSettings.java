/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.core;

/**
 * The application's QuickBlox credentials, which nothing here needs. The server's address is the
 * system property "quickblox.api".
 */
public class QBSettings {

	private static final QBSettings INSTANCE = new QBSettings();

	public static QBSettings getInstance() {
		return INSTANCE;
	}

	public void fastConfigInit(String applicationId, String authorizationKey, String authorizationSecret) {
	}
}
