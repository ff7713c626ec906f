/*
 * Request body for the login command: member id, session token, password and login type, all sent
 * as strings.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class LoginReq extends GngReq {

    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
    @SerializedName("APP_PASSWORD")
    public String passwd;
    @SerializedName("LOGIN_TYPE")
    public String loginType;
}
