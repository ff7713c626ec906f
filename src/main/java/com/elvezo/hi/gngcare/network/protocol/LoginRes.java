/*
 * Response for the login command. Result gives the login URL, result code, failure count and join
 * URL, plus a new session token, its expiry and a refresh token, all as strings. getData returns
 * Result.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class LoginRes extends GngRes {

    @SerializedName("Result")
    public LoginResult Result;

    public static class LoginResult {
        @SerializedName("LOGIN_OK_URL")
        public String loginOkUrl;
        @SerializedName("RSCODE")
        public String rsCode;
        @SerializedName("FAIL_CNT")
        public String failCount;
        @SerializedName("JOIN_URL")
        public String joinUrl;
        @SerializedName("SESSION_TOKEN")
        public String sessionToken;
        @SerializedName("TOKEN_EXPIRES")
        public String tokenExpirationDate;
        @SerializedName("REFRESH_TOKEN")
        public String refreshToken;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
