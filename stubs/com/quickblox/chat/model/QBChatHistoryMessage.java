/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat.model;

import com.google.gson.annotations.SerializedName;

/** A message kept in a dialog's history: who sent it and when. */
public class QBChatHistoryMessage extends QBChatMessage {

	@SerializedName("sender_id")
	private Integer senderId;
	@SerializedName("date_sent")
	private long dateSent;

	public Integer getSenderId() {
		return senderId;
	}

	/** When it was sent, in seconds since the epoch. */
	public long getDateSent() {
		return dateSent;
	}
}
