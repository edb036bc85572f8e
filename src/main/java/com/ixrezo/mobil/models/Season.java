package com.ixrezo.mobil.models;

import java.io.Serializable;

/**
 * A season of a series; its ID is the parentProductId of its episodes.
 */
public class Season implements Serializable {
    private String ID;
    private String Name;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }
}
