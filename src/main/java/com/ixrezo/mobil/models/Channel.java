/*
 * Holds one TV channel as plain data and is passed whole through callbacks such as
 * TvAdapterInterface and CategoryManagerInterface.onProductClick. Being Serializable lets it be
 * stored as a Bundle or Intent extra. Java serialization then also needs the nested Guide to be
 * serializable at runtime. The accessors only read and write fields, with no checks or conversion.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

public class Channel implements Serializable{
    private int CodecType;
    private String Title;
    private int ChannelNumber;
    private String Description;
    private String CoverImagePath;
    /**
     * Typed as Object, so it holds whatever value was assigned, and a reader has to check its
     * runtime type before using it.
     */
    private Object IconPath;
    private boolean HasBlackOut;
    private boolean IsAdult;
    private boolean IsHD;
    private boolean IsAuthorized;
    private Guide Guide;
    private Object Index;
    private int Type;
    private String ID;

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

    public int getChannelNumber() {
        return ChannelNumber;
    }

    public void setChannelNumber(int ChannelNumber) {
        this.ChannelNumber = ChannelNumber;
    }

    public String getCoverImagePath() {
        return CoverImagePath;
    }

    public void setCoverImagePath(String CoverImagePath) {
        this.CoverImagePath = CoverImagePath;
    }

    public Object getIconPath() {
        return IconPath;
    }

    public void setIconPath(Object IconPath) {
        this.IconPath = IconPath;
    }

    public boolean isHasBlackOut() {
        return HasBlackOut;
    }

    public void setHasBlackOut(boolean HasBlackOut) {
        this.HasBlackOut = HasBlackOut;
    }

    public boolean isIsAdult() {
        return IsAdult;
    }

    public void setIsAdult(boolean IsAdult) {
        this.IsAdult = IsAdult;
    }

    public boolean isIsHD() {
        return IsHD;
    }

    public void setIsHD(boolean IsHD) {
        this.IsHD = IsHD;
    }

    public boolean isIsAuthorized() {
        return IsAuthorized;
    }

    public void setIsAuthorized(boolean IsAuthorized) {
        this.IsAuthorized = IsAuthorized;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public Guide getGuide() {
        return Guide;
    }

    public void setGuide(Guide Guide) {
        this.Guide = Guide;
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

    public int getCodecType() {
        return CodecType;
    }

    /**
     * Assigns the field directly. The parameter name differs from the field, so no this. prefix is
     * needed.
     */
    public void setCodecType(int codec) {
        CodecType = codec;
    }
}
