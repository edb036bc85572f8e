/*
 * Records a watch date and two integer timings as a serializable value. Plain getters and setters
 * handle them, with no check that relates one value to another.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

public class FollowMeMarker implements Serializable {
    /**
     * These fields have package access rather than private, so classes in the same package can
     * read or write them without going through the accessors.
     */
    String WatchDate;
    int TotalDuration;
    int MarkedTimeInSeconds;

    public String getWatchDate() {
        return WatchDate;
    }

    public void setWatchDate(String WatchDate) {
        this.WatchDate = WatchDate;
    }

    public int getTotalDuration() {
        return TotalDuration;
    }

    public void setTotalDuration(int TotalDuration) {
        this.TotalDuration = TotalDuration;
    }

    public int getMarkedTimeInSeconds() {
        return MarkedTimeInSeconds;
    }

    public void setMarkedTimeInSeconds(int MarkedTimeInSeconds) {
        this.MarkedTimeInSeconds = MarkedTimeInSeconds;
    }
}
