/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.chat;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.core.server.QBHttp;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** The chat: login, presence, logout, dialogs and their history, private chats. */
public class QBChatService {

	private static final String TAG = "QBChatService";
	private static QBChatService instance;
	private static volatile boolean debugEnabled;

	private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager();
	private volatile boolean loggedIn;
	/** The session the chat signed in with, kept like the real chat's own connection. */
	private volatile String chatToken;
	private Timer presenceTimer;

	private QBChatService() {
	}

	/** Logs the chat's steps when enabled. */
	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static synchronized boolean isInitialized() {
		return instance != null;
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new QBChatService();
		}
	}

	/** The chat service, made when there is none. */
	public static synchronized QBChatService getInstance() {
		if (instance == null) {
			instance = new QBChatService();
		}
		return instance;
	}

	/** Signs the current session in as user and, on success, marks the chat logged in; then onSuccess(). */
	public void login(final QBUser user, QBEntityCallback<Object> callback) {
		QBHttp.inBackground(() -> {
			String sessao = QBHttp.getToken();
			QBHttp.request(sessao, "POST", "login", QBHttp.body("login", user.getLogin(), "password", user.getPassword()), null);
			chatToken = sessao;
			loggedIn = true;
			debug("logged in as " + user.getLogin());
			return null;
		}, callback);
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	String getChatToken() {
		return chatToken;
	}

	/** Sends a presence now and then every seconds seconds, until logout or destroy. */
	public synchronized void startAutoSendPresence(int seconds) throws SmackException.NotLoggedInException {
		if (!loggedIn) {
			throw new SmackException.NotLoggedInException();
		}
		stopAutoSendPresence();
		presenceTimer = new Timer("quickblox-presence", true);
		presenceTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					QBHttp.request(chatToken, "POST", "chat/presence", null, null);
					debug("presence sent");
				} catch (QBResponseException e) {
					Log.w(TAG, "presence not sent: " + e.getMessage());
				}
			}
		}, 0, seconds * 1000L);
	}

	/** Stops the presences and marks the chat logged out; then onSuccess(). */
	public void logout(QBEntityCallback<Object> callback) {
		QBHttp.inBackground(() -> {
			stopAutoSendPresence();
			loggedIn = false;
			debug("logged out");
			return null;
		}, callback);
	}

	/** Stops the presences and drops this service; getInstance makes a new one. */
	public void destroy() {
		stopAutoSendPresence();
		loggedIn = false;
		synchronized (QBChatService.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	public QBPrivateChatManager getPrivateChatManager() {
		return privateChatManager;
	}

	/**
	 * The dialogs of the session's signed-in user, at most the builder's limit. Every dialog is
	 * private, so type (null for all) selects nothing more.
	 */
	public static void getChatDialogs(QBDialogType type, final QBRequestGetBuilder builder,
			QBEntityCallback<ArrayList<QBDialog>> callback) {
		QBHttp.inBackground(() -> {
			ArrayList<QBDialog> dialogs = QBHttp.request("GET", "dialogs", null,
					new TypeToken<ArrayList<QBDialog>>() {
					}.getType());
			Integer limit = builder == null ? null : builder.getPagesLimit();
			if (limit != null && dialogs.size() > limit) {
				dialogs = new ArrayList<>(dialogs.subList(0, limit));
			}
			return dialogs;
		}, callback);
	}

	/**
	 * The history of dialog in the builder's limit and order (newest first by "date_sent"); the
	 * messages to the signed-in user become read.
	 */
	public static void getDialogMessages(final QBDialog dialog, final QBRequestGetBuilder builder,
			QBEntityCallback<ArrayList<QBChatHistoryMessage>> callback) {
		QBHttp.inBackground(() -> {
			String path = QBHttp.query("dialogs/" + QBHttp.encode(dialog.getDialogId()) + "/messages",
					"limit", builder == null ? null : builder.getPagesLimit(),
					"sort_desc", builder == null ? null : builder.getSortDesc());
			return QBHttp.<ArrayList<QBChatHistoryMessage>>request("GET", path, null,
					new TypeToken<ArrayList<QBChatHistoryMessage>>() {
					}.getType());
		}, callback);
	}

	private synchronized void stopAutoSendPresence() {
		if (presenceTimer != null) {
			presenceTimer.cancel();
			presenceTimer = null;
		}
	}

	private static void debug(String text) {
		if (debugEnabled) {
			Log.d(TAG, text);
		}
	}
}
