/*
 * Holds one named entry with its start and end times as three serializable strings. The times are
 * never parsed, so nothing here checks that the end comes after the start.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

public class Program implements Serializable {

    private String PName;
    private String PStartTime;
    private String PEndTime;

    public String getPName() {
        return PName;
    }

    public void setPName(String PName) {
        this.PName = PName;
    }

    public String getPStartTime() {
        return PStartTime;
    }

    public void setPStartTime(String PStartTime) {
        this.PStartTime = PStartTime;
    }

    public String getPEndTime() {
        return PEndTime;
    }

    public void setPEndTime(String PEndTime) {
        this.PEndTime = PEndTime;
    }

}
