/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. The states a Session goes through in this stand-in.
 */
package com.facebook;

/** State of a {@link Session}: created, opened by the login button, closed by the app. */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
