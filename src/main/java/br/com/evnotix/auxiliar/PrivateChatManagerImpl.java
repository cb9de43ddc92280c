/*
 * Opens one QuickBlox private chat with the opponent when the object is built, and keeps it for
 * the object's lifetime. sendMessage passes messages to that chat, and release closes it.
 */
package br.com.evnotix.auxiliar;

import br.com.evnotix.ChatActivity;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * O chat privado com um oponente, pelo QuickBlox.
 */
public class PrivateChatManagerImpl implements ChatManager {

	private QBPrivateChat privateChat;

	public PrivateChatManagerImpl(ChatActivity chatActivity, Integer opponentID) {
		privateChat = QBChatService.getInstance().getPrivateChatManager().createChat(opponentID);
	}

	@Override
	public void sendMessage(QBChatMessage message) throws XMPPException,
			SmackException.NotConnectedException {
		privateChat.sendMessage(message);
	}

	@Override
	public void release() throws XMPPException {
		privateChat.close();
	}
}
