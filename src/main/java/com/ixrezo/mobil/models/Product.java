/*
 * Describes a catalog item with titles, poster, summary, status strings, price and identifiers. It
 * also holds a nested Match, a nested FollowMeMarker, and lists of metadata, buttons, signs,
 * seasons, licenses and recommended items. Because it is Serializable, serializing a Product walks
 * every non-null nested object and list, and each of these must be serializable too. Setters store
 * references as given, including list references, and getters hand them back unchanged. No field
 * is derived from another.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Product implements Serializable {

    private String ID;
    private Object Index;
    private List<MetaData> MetaDatas;
    /**
     * Recommended entries are Products themselves, so the structure is recursive. Java
     * serialization writes a repeated or circular reference only once and restores it as a shared
     * object.
     */
    private List<Product> RecommendedProducts;
    private List<ScreenButton> Buttons;
    private List<SmartSign> SmartSigns;
    private String ChannelName;
    private String EventStartDate;
    private List<Season> Seasons;

    private String TitleOriginal;
    private String TitleRegional;
    private String Poster;
    private String PlotSummary;
    private String OfficialReview;
    private String Status;
    private String ProductType;
    private String DrmStatus;
    private String PublishedStatus;
    private String ProductModel;
    /**
     * An int that reads 0 when unset. The class attaches no currency or scale to it.
     */
    private int Price;
    private String LysisID;

    /**
     * This field shares its name with its type. In expressions such as the getter's return, the
     * name resolves to the field.
     */
    private FollowMeMarker FollowMeMarker;

    private Match Match;

    /**
     * IsLive and IsMatchProduct are independent flags. IsMatchProduct is not derived from whether
     * Match is null.
     */
    private boolean IsLive;
    private boolean IsMatchProduct;

    /**
     * A raw HashMap, so its key and value types are unchecked. As a non-transient field it is
     * serialized with the Product, so its contents must be serializable.
     */
    private HashMap data;

    private List<License> Licenses;

    public String getTitleOriginal() {
        return TitleOriginal;
    }

    public void setTitleOriginal(String titleOriginal) {
        this.TitleOriginal = titleOriginal;
    }

    public String getTitleRegional() {
        return TitleRegional;
    }

    public void setTitleRegional(String titleRegional) {
        this.TitleRegional = titleRegional;
    }

    public String getPoster() {
        return Poster;
    }

    public void setPoster(String poster) {
        this.Poster = poster;
    }

    public String getPlotSummary() {
        return PlotSummary;
    }

    public void setPlotSummary(String plotSummary) {
        this.PlotSummary = plotSummary;
    }

    public String getOfficialReview() {
        return OfficialReview;
    }

    public void setOfficialReview(String officialReview) {
        this.OfficialReview = officialReview;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getProductType() {
        return ProductType;
    }

    public void setProductType(String productType) {
        this.ProductType = productType;
    }

    public String getDrmStatus() {
        return DrmStatus;
    }

    public void setDrmStatus(String drmStatus) {
        this.DrmStatus = drmStatus;
    }

    public String getPublishedStatus() {
        return PublishedStatus;
    }

    public void setPublishedStatus(String publishedStatus) {
        this.PublishedStatus = publishedStatus;
    }

    public String getProductModel() {
        return ProductModel;
    }

    public void setProductModel(String productModel) {
        this.ProductModel = productModel;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        this.Price = price;
    }

    public String getLysisID() {
        return LysisID;
    }

    public void setLysisID(String lysisID) {
        this.LysisID = lysisID;
    }

    public Match getMatch() {
        return Match;
    }

    public void setMatch(Match match) {
        this.Match = match;
    }

    public FollowMeMarker getFollowMeMarker() {
        return FollowMeMarker;
    }

    public void setFollowMeMarker(FollowMeMarker followMeMarker) {
        this.FollowMeMarker = followMeMarker;
    }

    public List<Season> getSeasons() {
        return Seasons;
    }

    public void setSeasons(List<Season> seasons) {
        this.Seasons = seasons;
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

    public List<MetaData> getMetaDatas() {
        return MetaDatas;
    }

    public void setMetaDatas(List<MetaData> MetaDatas) {
        this.MetaDatas = MetaDatas;
    }

    public List<Product> getRecommendedProducts() {
        return RecommendedProducts;
    }

    public void setRecommendedProducts(List<Product> RecommendedProducts) {
        this.RecommendedProducts = RecommendedProducts;
    }

    public List<ScreenButton> getButtons() {
        return Buttons;
    }

    public void setButtons(List<ScreenButton> Buttons) {
        this.Buttons = Buttons;
    }

    public List<SmartSign> getSmartSigns() {
        return SmartSigns;
    }

    public void setSmartSigns(List<SmartSign> SmartSigns) {
        this.SmartSigns = SmartSigns;
    }

    /**
     * These boolean accessors drop the Is prefix: isMatchProduct and isLive read IsMatchProduct
     * and IsLive. Their setters keep the prefix, as setIsMatchProduct and setIsLive.
     */
    public boolean isMatchProduct() {
        return IsMatchProduct;
    }

    public void setIsMatchProduct(boolean isMatchProduct) {
        IsMatchProduct = isMatchProduct;
    }

    public boolean isLive() {
        return IsLive;
    }

    public void setIsLive(boolean isLive) {
        IsLive = isLive;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getEventStartDate() {
        return EventStartDate;
    }

    public void setEventStartDate(String eventStartDate) {
        EventStartDate = eventStartDate;
    }

    public List<License> getLicenses() {
        return Licenses;
    }

    /**
     * Stores the given list reference without copying, so changes the caller makes later show
     * through getLicenses.
     */
    public void setLicenses(List<License> licenses) {
        Licenses = licenses;
    }
}
