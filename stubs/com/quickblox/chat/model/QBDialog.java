/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A chat dialog: its id, the users in it and how many messages to the signed-in user are unread. */
public class QBDialog implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("_id")
	private String dialogId;
	@SerializedName("occupants_ids")
	private ArrayList<Integer> occupants;
	@SerializedName("unread_messages_count")
	private Integer unreadMessageCount;

	public String getDialogId() {
		return dialogId;
	}

	public List<Integer> getOccupants() {
		return occupants;
	}

	public Integer getUnreadMessageCount() {
		return unreadMessageCount;
	}
}
