/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.messages.model;

import com.quickblox.core.helper.StringifyArrayList;

/** A notification event to some users. */
public class QBEvent {

	private StringifyArrayList<Integer> userIds;
	private QBNotificationType notificationType;
	private QBEnvironment environment;
	private String message;

	public StringifyArrayList<Integer> getUserIds() {
		return userIds;
	}

	public void setUserIds(StringifyArrayList<Integer> userIds) {
		this.userIds = userIds;
	}

	public QBNotificationType getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(QBNotificationType notificationType) {
		this.notificationType = notificationType;
	}

	public QBEnvironment getEnvironment() {
		return environment;
	}

	public void setEnvironment(QBEnvironment environment) {
		this.environment = environment;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
