/*
 * Response for the refresh-token command. Result holds the new session token, its expiry and a
 * refresh token as strings, and getData returns Result or null.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRes extends GngRes {
    @SerializedName("Result")
    public RefreshTokenResult Result;

    public static class RefreshTokenResult {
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
