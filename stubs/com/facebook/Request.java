/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. The "me" request answers the profile of the signed-in account,
 * which is read from the system property "facebook.perfil" (JSON) so a run can sign in as anyone;
 * without it there is no account and no user is answered.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/** A Graph request; only the "me" request exists here. */
public class Request {

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /** A request for the profile of the account signed in through the session. */
    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Answers on the main thread: the account's GraphUser when the session is open and
     * "facebook.perfil" is set, else null.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphUser user = null;
                String perfil = System.getProperty("facebook.perfil");
                if (session != null && session.isOpened() && perfil != null) {
                    user = GraphUser.fromJson(perfil);
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response());
                }
            }
        });
    }

    /** Told of the answer to a "me" request. */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
