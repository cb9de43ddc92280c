/*
 * Stand-in for Google Play services (not available here): only the members Onrange calls.
 * The stand-in's maps are always there, so the check answers SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

/** The availability check of Play services. */
public class GooglePlayServicesUtil {

    /** Always {@link ConnectionResult#SUCCESS}: the maps stand-in is part of the app. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
