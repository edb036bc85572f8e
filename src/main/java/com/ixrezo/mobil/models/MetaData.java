package com.ixrezo.mobil.models;

import java.io.Serializable;

/**
 * One "Key: Value" row of a product's details (director, year, ...).
 */
public class MetaData implements Serializable {
    private String Key;
    private String Value;

    public String getKey() {
        return Key;
    }

    public String getValue() {
        return Value;
    }
}
