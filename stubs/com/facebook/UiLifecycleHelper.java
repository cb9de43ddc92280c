/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. Keeps, for each activity, the callback that its sessions report to.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows an activity's life so that sessions opened there (by its LoginButton) reach the callback:
 * registered in onCreate, unregistered in onDestroy.
 */
public class UiLifecycleHelper {

    private static final List<UiLifecycleHelper> registrados = new ArrayList<UiLifecycleHelper>();

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        synchronized (registrados) {
            if (!registrados.contains(this)) {
                registrados.add(this);
            }
        }
    }

    /** Nothing to do: the stand-in keeps no token that could have changed while paused. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Nothing to do: the stand-in opens no login screen whose result would come back here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        synchronized (registrados) {
            registrados.remove(this);
        }
    }

    /** Nothing to save: the session lives in the app's own field. */
    public void onSaveInstanceState(Bundle outState) {
    }

    /** Reports the session's state to the callbacks registered for the session's activity. */
    static void notificar(Session session) {
        Activity dona = activity(session.getContext());
        List<UiLifecycleHelper> alvos = new ArrayList<UiLifecycleHelper>();
        synchronized (registrados) {
            for (UiLifecycleHelper helper : registrados) {
                if (helper.activity == dona) {
                    alvos.add(helper);
                }
            }
        }
        for (UiLifecycleHelper helper : alvos) {
            helper.callback.call(session, session.getState(), null);
        }
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
