/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.messages.model;

/** The push environment an event goes to. */
public enum QBEnvironment {
	PRODUCTION
}
