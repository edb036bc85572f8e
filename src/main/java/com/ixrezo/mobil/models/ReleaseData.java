/*
 * Holds one release response as a mutable Serializable bean: stream URLs in standard and HD form,
 * an ad URL, a codec number, DRM values, and the server's success, status and time fields. Every
 * field is private and is reached only through a plain getter and setter pair. Nothing is
 * validated or derived, so whatever a setter receives is returned unchanged. Because the class is
 * Serializable, an instance can be written whole through Java serialization, which requires any
 * object stored in Error to be serializable too.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;

public class ReleaseData implements Serializable {

    private String ReleaseID;
    private String UrlVast;
    /**
     * Stored as an int code rather than an enum; Enums.CodecType.get turns it into a constant, and
     * an unset field reads 0, which that lookup maps to Unknown.
     */
    private int CodecType;
    private String DxCustomData;
    private String DrmRightsURL;
    private String OctoHash;
    private String OctoUnique;
    private String OctoHardExpire;
    private String ProxyUrl;
    private String DrmToken;
    private String DrmTicket;
    private int DrmTicketType;
    /**
     * Typed as Object so an error payload of any shape can be stored; callers must check its
     * runtime type before using it.
     */
    private Object Error;
    private String Url;
    private String UrlHD;
    /**
     * Primitive fields default to false and 0, so a bean that was never filled reads as a failed
     * response with status 0.
     */
    private boolean Success;
    private int StatusCode;
    private String ServerTime;



    public String getReleaseID() {
        return ReleaseID;
    }

    public void setReleaseID(String ReleaseID) {
        this.ReleaseID = ReleaseID;
    }

    public String getUrlVast() {
        return UrlVast;
    }

    public void setUrlVast(String UrlVast) {
        this.UrlVast = UrlVast;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getUrlHD() {
        return UrlHD;
    }

    public void setUrlHD(String UrlHD) {
        this.UrlHD = UrlHD;
    }

    public int getCodecType() {
        return CodecType;
    }

    public void setCodecType(int CodecType) {
        this.CodecType = CodecType;
    }

    public String getDxCustomData() {
        return DxCustomData;
    }

    public void setDxCustomData(String DxCustomData) {
        this.DxCustomData = DxCustomData;
    }

    public String getDrmRightsURL() {
        return DrmRightsURL;
    }

    public void setDrmRightsURL(String DrmRightsURL) {
        this.DrmRightsURL = DrmRightsURL;
    }

    public String getOctoHash() {
        return OctoHash;
    }

    public void setOctoHash(String OctoHash) {
        this.OctoHash = OctoHash;
    }

    public String getOctoUnique() {
        return OctoUnique;
    }

    public void setOctoUnique(String OctoUnique) {
        this.OctoUnique = OctoUnique;
    }

    public String getOctoHardExpire() {
        return OctoHardExpire;
    }

    public void setOctoHardExpire(String OctoHardExpire) {
        this.OctoHardExpire = OctoHardExpire;
    }

    public String getProxyUrl() {
        return ProxyUrl;
    }

    public void setProxyUrl(String ProxyUrl) {
        this.ProxyUrl = ProxyUrl;
    }

    public String getDrmToken() {
        return DrmToken;
    }

    public void setDrmToken(String DrmToken) {
        this.DrmToken = DrmToken;
    }

    public String getDrmTicket() {
        return DrmTicket;
    }

    public void setDrmTicket(String DrmTicket) {
        this.DrmTicket = DrmTicket;
    }

    public int getDrmTicketType() {
        return DrmTicketType;
    }

    public void setDrmTicketType(int DrmTicketType) {
        this.DrmTicketType = DrmTicketType;
    }


    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int StatusCode) {
        this.StatusCode = StatusCode;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String ServerTime) {
        this.ServerTime = ServerTime;
    }


    public Object getError() {
        return Error;
    }

    public void setError(Object Error) {
        this.Error = Error;
    }
}
