/*
 * Models a displayable block made of a header record and a list of nested Item records, each with
 * codes, display start and end dates, an id and an index. Headline and Item are both Serializable,
 * so a whole block and its items can be written with Java object serialization. All accessors
 * store and return values unchanged, and dates stay strings. Several fields are typed Object, so
 * their runtime type is whatever the caller supplies.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;
import java.util.List;

public class Headline implements Serializable{

    private String Code;
    private String PlaceCode;
    private String DisplayStartDate;
    private String DisplayEndDate;
    private int Width;
    private int Height;
    /**
     * Set independently of HeadlineItems. Nothing here keeps it in step with whether the list is
     * null or empty, so a holder can report true with no items, or false with some.
     */
    private boolean HasItems;
    private String ID;
    /**
     * Typed Object, so any value can be stored. For a Headline to serialize, that value must
     * itself be serializable.
     */
    private Object Index;
    /**
     * Reached through getItems and setItems, whose names do not follow this field's name.
     */
    private List<Item> HeadlineItems;

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getPlaceCode() {
        return PlaceCode;
    }

    public void setPlaceCode(String PlaceCode) {
        this.PlaceCode = PlaceCode;
    }

    public String getDisplayStartDate() {
        return DisplayStartDate;
    }

    public void setDisplayStartDate(String DisplayStartDate) {
        this.DisplayStartDate = DisplayStartDate;
    }

    public String getDisplayEndDate() {
        return DisplayEndDate;
    }

    public void setDisplayEndDate(String DisplayEndDate) {
        this.DisplayEndDate = DisplayEndDate;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int Width) {
        this.Width = Width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int Height) {
        this.Height = Height;
    }

    /**
     * Named isHasItems, after the is-prefix convention for a boolean field called HasItems.
     */
    public boolean isHasItems() {
        return HasItems;
    }

    public void setHasItems(boolean HasItems) {
        this.HasItems = HasItems;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Object getIndex() {
        return Index;
    }

    public void setIndex(Object Index) {
        this.Index = Index;
    }

    public List<Item> getItems() {
        return HeadlineItems;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list are visible
     * through getItems.
     */
    public void setItems(List<Item> Items) {
        this.HeadlineItems = Items;
    }

    /**
     * A static nested class, so an Item needs no enclosing Headline instance and serializes on its
     * own. It must be Serializable because the outer class holds a List of Items.
     */
    public static class Item implements Serializable {

        private String Code;
        private String Title;
        private String Description;
        /**
         * BaseUri, VideoPath, ComplementaryColor and Index are typed Object. Whatever value is set
         * in them must itself be serializable when an Item is serialized.
         */
        private Object BaseUri;
        private String Uri;
        /**
         * Stored as an int next to Uri. No method here reads it to change how Uri is handled.
         */
        private int UriType;
        private String ImagePath;
        private String ThumbnailImagePath;
        private Object VideoPath;
        /**
         * An int with no unit fixed by this class. It reads 0 when never set.
         */
        private int Duration;
        private Object ComplementaryColor;
        private String DisplayStartDate;
        private String DisplayEndDate;
        private String ID;
        private Object Index;

        public String getCode() {
            return Code;
        }

        public void setCode(String Code) {
            this.Code = Code;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String Title) {
            this.Title = Title;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }

        public Object getBaseUri() {
            return BaseUri;
        }

        public void setBaseUri(Object BaseUri) {
            this.BaseUri = BaseUri;
        }

        public String getUri() {
            return Uri;
        }

        public void setUri(String Uri) {
            this.Uri = Uri;
        }

        public int getUriType() {
            return UriType;
        }

        public void setUriType(int UriType) {
            this.UriType = UriType;
        }

        public String getImagePath() {
            return ImagePath;
        }

        public void setImagePath(String ImagePath) {
            this.ImagePath = ImagePath;
        }

        public String getThumbnailImagePath() {
            return ThumbnailImagePath;
        }

        public void setThumbnailImagePath(String ThumbnailImagePath) {
            this.ThumbnailImagePath = ThumbnailImagePath;
        }

        public Object getVideoPath() {
            return VideoPath;
        }

        public void setVideoPath(Object VideoPath) {
            this.VideoPath = VideoPath;
        }

        public int getDuration() {
            return Duration;
        }

        public void setDuration(int Duration) {
            this.Duration = Duration;
        }

        public Object getComplementaryColor() {
            return ComplementaryColor;
        }

        public void setComplementaryColor(Object ComplementaryColor) {
            this.ComplementaryColor = ComplementaryColor;
        }

        public String getDisplayStartDate() {
            return DisplayStartDate;
        }

        public void setDisplayStartDate(String DisplayStartDate) {
            this.DisplayStartDate = DisplayStartDate;
        }

        public String getDisplayEndDate() {
            return DisplayEndDate;
        }

        public void setDisplayEndDate(String DisplayEndDate) {
            this.DisplayEndDate = DisplayEndDate;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public Object getIndex() {
            return Index;
        }

        public void setIndex(Object Index) {
            this.Index = Index;
        }
    }
}
