/*
 * Models one node of a category tree, with its children read from the SubCategories key into
 * ChildCategories. The filter methods split the direct children for different lists by comparing
 * IsFeatured and Type against Enums.ServiceCategoryType codes. getCategoryType maps the same Type
 * to an Enums.FragmentType. getSubCategoriesAsArrayAdapter turns the child names into a spinner
 * adapter. Every helper looks only one level down.
 */
package com.ixrezo.mobil.models;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.ixrezo.mobil.R;
import com.ixrezo.mobil.utils.Enums;
import com.ixrezo.mobil.utils.Global;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category implements Serializable{
    /**
     * A numeric code that the filters and getCategoryType compare against
     * Enums.ServiceCategoryType codes.
     */
    private int Type;
    private String ChannelID;
    private Object ExtraValue;
    private String Name;
    private String UrlPath;
    private String MasterCategoryID;
    private String ParentID;
    private int SortOrder;
    private Object Index;
    private boolean IsFeatured;
    private boolean IsAuthorized;
    private Headline Headline;
    private String ID;
    private String Description;
    private int PackageID;
    private boolean IsDefault;
    private String SearchCategoryID;
    /**
     * Gson reads the JSON key SubCategories into this field, so the field name need not match the
     * key.
     */
    @SerializedName("SubCategories")
    private List<Category> ChildCategories;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getDescription() { return Description; }

    public void setDescription(String Description){
        this.Description = Description;
    }

    public String getMasterCategoryID() {
        return MasterCategoryID;
    }

    public void setMasterCategoryID(String MasterCategoryID) {
        this.MasterCategoryID = MasterCategoryID;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String ParentID) {
        this.ParentID = ParentID;
    }

    public Object getExtraValue() {
        return ExtraValue;
    }

    public void setExtraValue(Object ExtraValue) {
        this.ExtraValue = ExtraValue;
    }

    public boolean isIsFeatured() {
        return IsFeatured;
    }

    public void setIsFeatured(boolean IsFeatured) {
        this.IsFeatured = IsFeatured;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(int SortOrder) {
        this.SortOrder = SortOrder;
    }

    public boolean isIsDefault() {
        return IsDefault;
    }

    public void setIsDefault(boolean IsDefault) {
        this.IsDefault = IsDefault;
    }

    public boolean isIsAuthorized() {
        return IsAuthorized;
    }

    public void setIsAuthorized(boolean IsAuthorized) {
        this.IsAuthorized = IsAuthorized;
    }

    public String getChannelID() {
        return ChannelID;
    }

    public void setChannelID(String ChannelID) {
        this.ChannelID = ChannelID;
    }

    public Headline getHeadline() {
        return Headline;
    }

    public void setHeadline(Headline Headline) {
        this.Headline = Headline;
    }

    public int getPackageID() {
        return PackageID;
    }

    public void setPackageID(int PackageID) {
        this.PackageID = PackageID;
    }

    public String getUrlPath() {
        return UrlPath;
    }

    public void setUrlPath(String UrlPath) {
        this.UrlPath = UrlPath;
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

    public List<Category> getChildCategories() {
        return ChildCategories;
    }

    /**
     * Replaces the child list.
     */
    public void setChildCategories(List<Category> SubCategories) {
        this.ChildCategories = SubCategories;
    }

    public String getSearchCategoryID() {
        return SearchCategoryID;
    }

    public void setSearchCategoryID(String SearchCategoryID) {
        this.SearchCategoryID = SearchCategoryID;
    }

    /**
     * Keeps children that are featured and whose Type is not the LiveSport code, in their original
     * order. It returns null when there are no children or on any exception, but an empty list
     * when children exist and none qualify. For children [featured Catalog, featured LiveSport,
     * plain Catalog], only the first is kept.
     */
    public List<Category> getFeaturedCategories(){
        try{
            if(this.ChildCategories == null || this.ChildCategories.size() == 0) return null;
            else {
                List<Category> list = new ArrayList<>();
                for (int i = 0; i < this.ChildCategories.size(); i++) {
                    if (this.ChildCategories.get(i).isIsFeatured() && this.ChildCategories.get(i).Type != Enums.ServiceCategoryType.LiveSport.getCode()) {
                        list.add(this.ChildCategories.get(i));
                    }
                }

                return list;
            }
        }catch(Exception ex){
            return null;
        }
    }

    /**
     * Keeps every non-featured child whatever its Type, so a non-featured LiveSport child appears
     * here and also in getTabCategories. Featured children never appear here. The null and
     * empty-list results are the same as in getFeaturedCategories.
     */
    public List<Category> getMenuCategories(){
        try{
            if(this.ChildCategories == null || this.ChildCategories.size() == 0) return null;
            else {
                List<Category> list = new ArrayList<>();
                for (int i = 0; i < this.ChildCategories.size(); i++) {
                    if (!this.ChildCategories.get(i).isIsFeatured()) {
                        list.add(this.ChildCategories.get(i));
                    }
                }

                return list;
            }
        }catch(Exception ex){
            return null;
        }
    }

    /**
     * Keeps children whose Type is the LiveSport code, regardless of IsFeatured. A featured
     * LiveSport child therefore appears only in this list, since both other lists exclude it.
     */
    public List<Category> getTabCategories(){
        try{
            if(this.ChildCategories == null || this.ChildCategories.size() == 0) return null;
            else {
                List<Category> list = new ArrayList<>();
                for (int i = 0; i < this.ChildCategories.size(); i++) {
                    if (this.ChildCategories.get(i).getType() == Enums.ServiceCategoryType.LiveSport.getCode()) {
                        list.add(this.ChildCategories.get(i));
                    }
                }

                return list;
            }
        }catch(Exception ex){
            return null;
        }
    }

    /**
     * Returns the first direct child whose name equals the given name exactly, with case counted;
     * later children with the same name are never reached. No children, no match, or an exception
     * during the scan all give null.
     */
    public Category getCategoryByName(String name){
        try{
            if(this.ChildCategories == null || this.ChildCategories.size() == 0) return null;
            else {
                for (int i = 0; i < this.ChildCategories.size(); i++) {
                    if (this.ChildCategories.get(i).getName().equals(name)) {
                        return this.ChildCategories.get(i);
                    }
                }
            }
        }catch(Exception ex){}

        return null;
    }

    /**
     * Returns null when there are no children. Otherwise it makes one adapter entry per child
     * name, in child order. The row layout depends on Global.isStoreActive: spinner_item_category
     * when it is false, store_spinner_item_category when it is true.
     */
    public ArrayAdapter<String> getSubCategoriesAsArrayAdapter(Context context){
        if(this.ChildCategories == null || this.ChildCategories.size() == 0) return null;
        else{
            List<String> categoryNames = new ArrayList<>();
            for(int i = 0; i < this.ChildCategories.size(); i++){
                categoryNames.add(this.ChildCategories.get(i).getName());
            }

            return (!Global.isStoreActive(context)) ?
                new ArrayAdapter<>(context, R.layout.spinner_item_category, categoryNames) :
                new ArrayAdapter<>(context, R.layout.store_spinner_item_category, categoryNames);
        }
    }

    /**
     * Catalog and Single both map to Film. LiveSport, LiveTv, Recommendation and FollowMeHistory
     * each map to their own fragment type, and every other category type falls through to None.
     */
    public Enums.FragmentType getCategoryType(){
        Enums.FragmentType fragmentType = Enums.FragmentType.None;
        Enums.ServiceCategoryType categoryType = Enums.ServiceCategoryType.get(this.Type);

        if(categoryType == Enums.ServiceCategoryType.Catalog || categoryType == Enums.ServiceCategoryType.Single)
            return Enums.FragmentType.Film;
        else if(categoryType == Enums.ServiceCategoryType.LiveSport)
            return Enums.FragmentType.Sport;
        else if(categoryType == Enums.ServiceCategoryType.LiveTv)
            return Enums.FragmentType.Tv;
        else if(categoryType == Enums.ServiceCategoryType.Recommendation)
            return Enums.FragmentType.Recommendation;
        else if(categoryType == Enums.ServiceCategoryType.FollowMeHistory)
            return Enums.FragmentType.Continue;

        return fragmentType;
    }

    /**
     * Uses the same emptiness test that the filter methods use to choose between null and a list.
     */
    public boolean hasChild(){
        return (this.ChildCategories != null && this.ChildCategories.size() > 0);
    }
}
