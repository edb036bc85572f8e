/*
 * Groups a named entry, its numeric id, theme and number, and the list of Program entries that
 * belong to it, in a serializable holder with plain accessors.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;
import java.util.List;

public class Guide implements Serializable{

    private String CName;
    private int CID;
    private int CTheme;
    private int CNo;
    /**
     * The list is stored by reference exactly as given and may be null. Serializing a Guide also
     * needs the list implementation itself to be serializable, as Program is.
     */
    private List<Program> CPrograms;



    public String getCName() {
        return CName;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public int getCID() {
        return CID;
    }

    public void setCID(int CID) {
        this.CID = CID;
    }

    public int getCTheme() {
        return CTheme;
    }

    public void setCTheme(int CTheme) {
        this.CTheme = CTheme;
    }

    public int getCNo() {
        return CNo;
    }

    public void setCNo(int CNo) {
        this.CNo = CNo;
    }

    public List<Program> getCPrograms() {
        return CPrograms;
    }

    public void setCPrograms(List<Program> CPrograms) {
        this.CPrograms = CPrograms;
    }
}
