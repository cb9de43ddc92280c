/*
 * Contract for sending a QuickBlox chat message and releasing the chat. Both methods can throw
 * XMPP errors.
 */
package br.com.evnotix.auxiliar;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public interface ChatManager {
	void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException;
	void release() throws XMPPException;
}
