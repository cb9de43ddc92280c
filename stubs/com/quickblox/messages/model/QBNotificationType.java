/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.messages.model;

/** How an event reaches its users. */
public enum QBNotificationType {
	PUSH
}
