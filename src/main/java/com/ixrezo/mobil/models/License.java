package com.ixrezo.mobil.models;

import java.io.Serializable;

/**
 * A way to buy a product; the detail screens show one purchase button per licence.
 */
public class License implements Serializable {
    private String ID;
    private String Title;

    public String getID() {
        return ID;
    }

    public String getTitle() {
        return Title;
    }
}
