/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat;

import android.util.Log;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.server.QBHttp;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.List;

/** The private chat with one user; what is sent is kept in the two users' dialog. */
public class QBPrivateChat {

	private final int opponentId;
	private volatile boolean closed;

	QBPrivateChat(int opponentId) {
		this.opponentId = opponentId;
	}

	/**
	 * Sends message to the opponent in the background, in the session the chat signed in with.
	 * Throws NotConnectedException when the chat service is not logged in or this chat was closed.
	 */
	public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
		if (closed || !QBChatService.getInstance().isLoggedIn()) {
			throw new SmackException.NotConnectedException();
		}
		final Object body = QBHttp.body("recipient_id", opponentId, "message", message.getBody());
		final String sessao = QBChatService.getInstance().getChatToken();
		QBHttp.inBackground(() -> QBHttp.request(sessao, "POST", "messages", body, null), new QBEntityCallbackImpl<Object>() {
			@Override
			public void onError(List<String> errors) {
				Log.e("QuickBlox", "message not sent: " + errors);
			}
		});
	}

	/** Closes the chat; nothing more can be sent through it. */
	public void close() {
		closed = true;
	}
}
