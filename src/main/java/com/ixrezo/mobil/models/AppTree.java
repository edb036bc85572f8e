/*
 * Holds a parsed application tree: a status block and a top-level list of categories, each of
 * which may nest children. The JSON key Categories is mapped explicitly onto its field. The two
 * lookups below search only that top-level list, never the nested children.
 */
package com.ixrezo.mobil.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppTree implements Serializable {
    private int StatusCode;
    private boolean Success;
    private Object Error;
    private String ServerTime;
    @SerializedName("Categories")
    private List<Category> Categories;

    public void setStatusCode(int StatusCode) {
        this.StatusCode = StatusCode;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public void setError(Object Error) {
        this.Error = Error;
    }

    public void setServerTime(String ServerTime) {
        this.ServerTime = ServerTime;
    }

    public void setCategories(List<Category> Category) {
        this.Categories = Category;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public boolean isSuccess() {
        return Success;
    }

    public Object getError() {
        return Error;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public List<Category> getCategories() {
        return Categories;
    }

    /**
     * Returns the first top-level category flagged IsDefault. With A (false), B (true) and C
     * (true) it returns B. It returns null when the list is null or empty, or when no entry is
     * flagged.
     */
    public Category getDefaultCategory() {
        if (this.Categories != null && this.Categories.size() > 0) {
            for (Category c : this.Categories) {
                if (c.isIsDefault()) {
                    return c;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first top-level category whose ID equals the given id. It returns null when none
     * matches or the list is null or empty.
     */
    public Category getUserDefaultCategory(String id) {
        if (this.Categories != null && this.Categories.size() > 0) {
            for (Category c : this.Categories) {
                if(c.getID().equals(id)) return c;
            }
        }

        return null;
    }
}
