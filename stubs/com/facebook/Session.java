/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. A Session is opened by LoginButton and reported to the callback
 * that UiLifecycleHelper registered for the same activity.
 */
package com.facebook;

import android.content.Context;

/** A Facebook session of one activity: created, then opened by the login button, then closed. */
public class Session {

    private final Context context;
    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
        this.context = context;
    }

    /** Opens the session (state OPENED) and reports it. */
    public void open() {
        state = SessionState.OPENED;
        UiLifecycleHelper.notificar(this);
    }

    /** Closes the session and forgets its token; an open session reports the CLOSED state. */
    public void closeAndClearTokenInformation() {
        boolean estavaAberta = isOpened();
        state = SessionState.CLOSED;
        if (estavaAberta) {
            UiLifecycleHelper.notificar(this);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public SessionState getState() {
        return state;
    }

    Context getContext() {
        return context;
    }

    /** Told of every change of state of a session. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
