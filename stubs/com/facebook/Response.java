/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. The answer to a Request.
 */
package com.facebook;

/** The answer to a {@link Request}; the app never reads it. */
public class Response {
}
