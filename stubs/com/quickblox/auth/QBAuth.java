/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.auth;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBHttp;

/** Sessions. */
public final class QBAuth {

	private QBAuth() {
	}

	/** Opens a new session, no user signed in yet, and makes it the current one. */
	public static QBSession createSession() throws QBResponseException {
		QBSession session = QBHttp.request("POST", "session", null, QBSession.class);
		QBHttp.setToken(session.getToken());
		return session;
	}
}
