package com.ixrezo.mobil.models;

import java.io.Serializable;

/**
 * The signed-in user as the login reply gives it; Global keeps it as JSON in the preferences.
 */
public class UserData implements Serializable {
    private String Token;
    private String OctoshapeUniqueID;

    public String getToken() {
        return Token;
    }

    public String getOctoshapeUniqueID() {
        return OctoshapeUniqueID;
    }
}
