package com.ixrezo.mobil.models;

import java.io.Serializable;

/**
 * The Error object of a failed reply ({"ErrorCode","MessageTitle","Message"}), or one the helpers
 * build for a failed request.
 */
public class ServiceError implements Serializable {
    private String ErrorCode;
    private String MessageTitle;
    private String Message;

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.ErrorCode = errorCode;
    }

    public String getMessageTitle() {
        return MessageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.MessageTitle = messageTitle;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        this.Message = message;
    }
}
