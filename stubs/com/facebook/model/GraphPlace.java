/*
 * Stand-in for the Facebook Android SDK's sign-in (the sign-in service cannot be reached from here):
 * only the members Onrange calls. A place of a profile, e.g. the user's location.
 */
package com.facebook.model;

/** A place named like "City, Country". */
public class GraphPlace {

    private final String name;

    public GraphPlace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
