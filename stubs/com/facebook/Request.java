/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. The "me" request answers the profile of the signed-in account,
 * which is read from the system property "facebook.perfil" (JSON) so a run can sign in as anyone.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/** A Graph request; only the "me" request exists here. */
public class Request {

    /** The profile used when "facebook.perfil" is not set. */
    static final String PERFIL_PADRAO = "{\"id\":\"100000000000010\",\"first_name\":\"Ana\","
            + "\"last_name\":\"Souza\",\"name\":\"Ana Souza\",\"gender\":\"female\","
            + "\"birthday\":\"05/20/1990\",\"location\":\"São Paulo, Brasil\","
            + "\"email\":\"ana@example.com\"}";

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
     * Answers on the main thread: the account's GraphUser when the session is open, else null
     * with the error in the Response.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphUser user = null;
                String erro = null;
                if (session != null && session.isOpened()) {
                    user = GraphUser.fromJson(System.getProperty("facebook.perfil", PERFIL_PADRAO));
                } else {
                    erro = "Session is not open";
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response(erro));
                }
            }
        });
    }

    /** Told of the answer to a "me" request. */
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
