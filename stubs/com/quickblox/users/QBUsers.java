/*
 * Stand-in for the QuickBlox Android SDK (not served by any registry): only the members Onrange calls,
 * doing their work through the server replacement over HTTP (see QBHttp).
 */
package com.quickblox.users;

import com.google.gson.reflect.TypeToken;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.core.server.QBHttp;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/** Users of the current session: sign up, sign in, look up. */
public final class QBUsers {

	private QBUsers() {
	}

	/** The user with that Facebook id; fails with "Couldn't find User with facebook_id = ..." when none. */
	public static QBUser getUserByFacebookId(String facebookId) throws QBResponseException {
		return QBHttp.request("GET", "users/by_facebook_id/" + QBHttp.encode(facebookId), null, QBUser.class);
	}

	/** Creates the user and answers it as stored. */
	public static QBUser signUp(QBUser user) throws QBResponseException {
		return QBHttp.request("POST", "users", QBHttp.body("login", user.getLogin(), "password", user.getPassword(),
				"full_name", user.getFullName(), "email", user.getEmail(), "facebook_id", user.getFacebookId()),
				QBUser.class);
	}

	/** Signs the current session in as user (its login and password). */
	public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
		signIn(user.getLogin(), user.getPassword(), callback);
	}

	/** Signs the current session in; the callback gets the user. */
	public static void signIn(final String login, final String password, QBEntityCallback<QBUser> callback) {
		QBHttp.inBackground(() -> QBHttp.<QBUser>request("POST", "login",
				QBHttp.body("login", login, "password", password), QBUser.class), callback);
	}

	/** The users among ids (each once) that exist, in id order. */
	public static void getUsersByIDs(final Collection<Integer> ids, final QBPagedRequestBuilder builder,
			QBEntityCallback<ArrayList<QBUser>> callback) {
		QBHttp.inBackground(() -> {
			StringifyArrayList<Integer> unique = new StringifyArrayList<>();
			unique.addAll(new TreeSet<>(ids));
			if (unique.isEmpty()) {
				return new ArrayList<QBUser>();
			}
			String path = QBHttp.query("users", "ids", unique,
					"page", builder == null ? null : builder.getPage(),
					"per_page", builder == null ? null : builder.getPerPage());
			return QBHttp.<ArrayList<QBUser>>request("GET", path, null, new TypeToken<ArrayList<QBUser>>() {
			}.getType());
		}, callback);
	}
}
