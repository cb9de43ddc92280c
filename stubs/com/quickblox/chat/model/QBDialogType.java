/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat.model;

/** Kinds of dialog. Onrange has only private ones, of two users. */
public enum QBDialogType {
	PRIVATE
}
