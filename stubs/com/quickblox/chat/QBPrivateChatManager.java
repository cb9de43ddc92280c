/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat;

/** Opens private chats. */
public class QBPrivateChatManager {

	QBPrivateChatManager() {
	}

	/** The private chat with the user opponentId. */
	public QBPrivateChat createChat(int opponentId) {
		return new QBPrivateChat(opponentId);
	}
}
