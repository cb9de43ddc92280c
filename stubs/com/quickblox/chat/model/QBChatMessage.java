/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat.model;

import com.google.gson.annotations.SerializedName;

/** A chat message: its id and text. Its properties are taken and not kept. */
public class QBChatMessage {

	@SerializedName("_id")
	private String id;
	@SerializedName("message")
	private String body;

	public String getId() {
		return id;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setProperty(String name, String value) {
	}
}
