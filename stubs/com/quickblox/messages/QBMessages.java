/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.messages;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.server.QBHttp;
import com.quickblox.messages.model.QBEvent;

import java.util.Locale;

/** Push events. */
public final class QBMessages {

	private QBMessages() {
	}

	/** Sends event to its users; the callback gets the event back. */
	public static void createEvent(final QBEvent event, QBEntityCallback<QBEvent> callback) {
		QBHttp.inBackground(() -> {
			QBHttp.request("POST", "events", QBHttp.body(
					"user_ids", event.getUserIds() == null ? null : event.getUserIds().toString(),
					"message", event.getMessage(),
					"notification_type", lower(event.getNotificationType()),
					"environment", lower(event.getEnvironment())), null);
			return event;
		}, callback);
	}

	private static String lower(Enum<?> value) {
		return value == null ? null : value.name().toLowerCase(Locale.ROOT);
	}
}
