/*
 * Holds one fixture between a home side and an away side in a serializable holder. It carries team
 * ids, names, logos and scores, plus the date, country, referee, stadium and a started marker.
 * Accessors read and write the fields through this with no checks. Each value comes back exactly
 * as set, or as null or 0 when never set.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

public class Match implements Serializable {
    /**
     * Team ids are ints and read 0 when unset. The scores beside them are Strings, so a score can
     * hold non-numeric text and is never added or compared here.
     */
    private int AwayTeamId;
    private String AwayTeamLogo;
    private String AwayTeamName;
    private String AwayTeamScore;
    private String CountryName;
    /**
     * Kept as a String with no parsing, so its format is whatever the caller stores.
     */
    private String Date;
    private int HomeTeamId;
    private String HomeTeamLogo;
    private String HomeTeamName;
    private String HomeTeamScore;
    private String MatchId;
    /**
     * A String rather than a boolean, so the class does not define which text means the match has
     * started.
     */
    private String MatchStarted;
    private String Referee;
    private String Stadium;

    public int getAwayTeamId() {
        return this.AwayTeamId;
    }

    public void setAwayTeamId(int AwayTeamId) {
        this.AwayTeamId = AwayTeamId;
    }

    public String getAwayTeamLogo() {
        return this.AwayTeamLogo;
    }

    public void setAwayTeamLogo(String AwayTeamLogo) {
        this.AwayTeamLogo = AwayTeamLogo;
    }

    public String getAwayTeamName() {
        return this.AwayTeamName;
    }

    public void setAwayTeamName(String AwayTeamName) {
        this.AwayTeamName = AwayTeamName;
    }

    public String getAwayTeamScore() {
        return this.AwayTeamScore;
    }

    public void setAwayTeamScore(String AwayTeamScore) {
        this.AwayTeamScore = AwayTeamScore;
    }

    public String getCountryName() {
        return this.CountryName;
    }

    public void setCountryName(String CountryName) {
        this.CountryName = CountryName;
    }

    public String getDate() {
        return this.Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public int getHomeTeamId() {
        return this.HomeTeamId;
    }

    public void setHomeTeamId(int HomeTeamId) {
        this.HomeTeamId = HomeTeamId;
    }

    public String getHomeTeamLogo() {
        return this.HomeTeamLogo;
    }

    public void setHomeTeamLogo(String HomeTeamLogo) {
        this.HomeTeamLogo = HomeTeamLogo;
    }

    public String getHomeTeamName() {
        return this.HomeTeamName;
    }

    public void setHomeTeamName(String HomeTeamName) {
        this.HomeTeamName = HomeTeamName;
    }

    public String getHomeTeamScore() {
        return this.HomeTeamScore;
    }

    public void setHomeTeamScore(String HomeTeamScore) {
        this.HomeTeamScore = HomeTeamScore;
    }

    public String getMatchId() {
        return this.MatchId;
    }

    public void setMatchId(String MatchId) {
        this.MatchId = MatchId;
    }

    public String getMatchStarted() {
        return this.MatchStarted;
    }

    public void setMatchStarted(String MatchStarted) {
        this.MatchStarted = MatchStarted;
    }

    public String getReferee() {
        return this.Referee;
    }

    public void setReferee(String Referee) {
        this.Referee = Referee;
    }

    public String getStadium() {
        return this.Stadium;
    }

    public void setStadium(String Stadium) {
        this.Stadium = Stadium;
    }

}
