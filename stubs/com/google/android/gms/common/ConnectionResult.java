/*
 * Stand-in for Google Play services (not available here): only the members Onrange calls.
 */
package com.google.android.gms.common;

/** Result codes of the Play services check. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
