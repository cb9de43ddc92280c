/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. The answer to a Request.
 */
package com.facebook;

/** The answer to a {@link Request}; its error is null when the request was served. */
public class Response {

    private final String error;

    Response(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "Response{error=" + error + "}";
    }
}
