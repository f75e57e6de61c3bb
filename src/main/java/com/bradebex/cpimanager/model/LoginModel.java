package com.bradebex.cpimanager.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a login or renew reply: the session tokens and the user's names.
 */
public class LoginModel {
    @SerializedName("TokenCode")
    private String tokenCode;

    @SerializedName("RenewCode")
    private String renewCode;

    @SerializedName("LoginName")
    private String loginName;

    @SerializedName("UserName")
    private String userName;

    public String getTokenCode() {
        return tokenCode;
    }

    public String getRenewCode() {
        return renewCode;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUserName() {
        return userName;
    }
}
