/*
 * Carries the values handed over at start-up: links, a cookie name, a status code, flags, timing
 * values, and nested error and message objects, all in one serializable holder. Most accessors
 * store and return values unchanged. Two getters differ: they URL-decode their stored strings on
 * every read and turn null into an empty string. Callers therefore see decoded text while the
 * field keeps the encoded form.
 */
package com.ixrezo.mobil.models;

import java.io.Serializable;
import java.net.URLDecoder;

public class InitData implements Serializable {

    private ServiceError Error;
    private Object DialogType;
    /**
     * UpdateURL and UpdateUrl are two separate fields. getUpdateURL returns this one raw, while
     * getUpdateUrl decodes the other, so setting one never affects the other.
     */
    private String UpdateURL;
    private ServiceMessage Message;
    /**
     * PreRollsEnabled, SkipAdsDuration and DialogType are typed Object, so their runtime type
     * depends on what is set. Each must be serializable for an InitData to serialize.
     */
    private Object PreRollsEnabled;
    private Object SkipAdsDuration;
    private String RegisterLink;
    private String LiveTvCategoryName;
    private String LoginCookieName;
    private String PersonalizationUrl;
    private String ForgotPasswordLink;
    private String UpdateUrl;
    private String ChangePasswordLink;
    private String DefaultIntroPageURL;
    private int StatusCode;
    private int InitialChannelId;
    private boolean Success;
    private boolean HasError;
    /**
     * Held as a long, unlike ServerTime, which is a String. The class does not relate the two.
     */
    private long ExpireTime;
    private String ServerTime;
    private boolean IsForced;


    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        this.StatusCode = statusCode;
    }

    public int getInitialChannelId() {
        return InitialChannelId;
    }

    public void setInitialChannelId(int initialChannelId) {
        this.InitialChannelId = initialChannelId;
    }

    public String getUpdateURL() {
        return UpdateURL;
    }

    public void setUpdateURL(String UpdateURL) {
        this.UpdateURL = UpdateURL;
    }

    public String getRegisterLink() {
        return RegisterLink;
    }

    public void setRegisterLink(String RegisterLink) {
        this.RegisterLink = RegisterLink;
    }

    public String getLoginCookieName() {
        return LoginCookieName;
    }

    public void setLoginCookieName(String LoginCookieName) {
        this.LoginCookieName = LoginCookieName;
    }

    public String getPersonalizationUrl() {
        return PersonalizationUrl;
    }

    public void setPersonalizationUrl(String PersonalizationUrl) {
        this.PersonalizationUrl = PersonalizationUrl;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public ServiceError getError() {
        return Error;
    }

    public void setError(ServiceError Error) {
        this.Error = Error;
    }

    public Object getDialogType() {
        return DialogType;
    }

    public void setDialogType(Object DialogType) {
        this.DialogType = DialogType;
    }

    public Object getPreRollsEnabled() {
        return PreRollsEnabled;
    }

    public void setPreRollsEnabled(Object PreRollsEnabled) {
        this.PreRollsEnabled = PreRollsEnabled;
    }

    public Object getSkipAdsDuration() {
        return SkipAdsDuration;
    }

    public void setSkipAdsDuration(Object SkipAdsDuration) {
        this.SkipAdsDuration = SkipAdsDuration;
    }

    public String getLiveTvCategoryName() {
        return LiveTvCategoryName;
    }

    public void setLiveTvCategoryName(String LiveTvCategoryName) {
        this.LiveTvCategoryName = LiveTvCategoryName;
    }

    public String getForgotPasswordLink() {
        return ForgotPasswordLink;
    }

    public void setForgotPasswordLink(String ForgotPasswordLink) {
        this.ForgotPasswordLink = ForgotPasswordLink;
    }

    public String getUpdateUrl() {
        // Null yields an empty string instead of null. Otherwise the one-argument
        // URLDecoder.decode turns each %XX escape into a byte and each '+' into a space, using the
        // platform default charset. For example, a stored "a%20b+c" reads back as "a b c". A
        // malformed escape, such as a lone trailing '%', throws IllegalArgumentException. The
        // field itself is not changed, so decoding happens again on each call.
        return (UpdateUrl == null) ? "" : URLDecoder.decode(UpdateUrl);
    }

    public void setUpdateUrl(String UpdateUrl) {
        this.UpdateUrl = UpdateUrl;
    }

    public String getDefaultIntroPageURL() {
        // Follows the same rule as getUpdateUrl: null becomes an empty string, and any other value
        // is URL-decoded on each read. Callers never get null here.
        return (DefaultIntroPageURL == null) ? "" : URLDecoder.decode(DefaultIntroPageURL);
    }

    public void setDefaultIntroPageURL(String DefaultIntroPageURL) {
        this.DefaultIntroPageURL = DefaultIntroPageURL;
    }

    public String getChangePasswordLink() {
        return ChangePasswordLink;
    }

    public void setChangePasswordLink(String ChangePasswordLink) {
        this.ChangePasswordLink = ChangePasswordLink;
    }

    /**
     * HasError and Success are set independently, and neither is derived from whether Error is
     * null.
     */
    public boolean isHasError() {
        return HasError;
    }

    public void setHasError(boolean HasError) {
        this.HasError = HasError;
    }

    /**
     * Named isIsForced, after the is-prefix convention for the boolean field IsForced.
     */
    public boolean isIsForced() {
        return IsForced;
    }

    public void setIsForced(boolean IsForced) {
        this.IsForced = IsForced;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        this.ServerTime = serverTime;
    }

    public long getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(long expireTime) {
        this.ExpireTime = expireTime;
    }

    public void setMessage(ServiceMessage Message) {
        this.Message = Message;
    }

    public ServiceMessage getMessage() {
        return Message;
    }
}
