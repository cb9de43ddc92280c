/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. The login button: a click opens a Session at once (no login
 * screen), reports it to the activity's UiLifecycleHelper callback, then calls the app's listener.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;


/** A Button that signs in with Facebook when clicked. */
public class LoginButton extends Button {

    // No initializers: View's constructor may already have called setOnClickListener.
    private View.OnClickListener listenerDoApp;
    private Session sessao;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniciar();
    }

    private void iniciar() {
        super.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An open session stays open; otherwise a new one is opened and reported.
                if (sessao == null || !sessao.isOpened()) {
                    sessao = new Session(getContext());
                    sessao.open();
                }
                if (listenerDoApp != null) {
                    listenerDoApp.onClick(v);
                }
            }
        });
    }

    /** Every read permission asked for is granted when the session opens. */
    public void setReadPermissions(String... permissions) {
    }

    /** Keeps the app's listener; it is called after the session has been opened. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        listenerDoApp = listener;
    }
}
