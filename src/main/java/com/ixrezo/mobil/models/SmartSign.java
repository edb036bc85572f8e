package com.ixrezo.mobil.models;

import java.io.Serializable;

/**
 * A small icon shown beside a product's title (age rating, HD, ...).
 */
public class SmartSign implements Serializable {
    private String ImagePath;

    public String getImagePath() {
        return ImagePath;
    }
}
