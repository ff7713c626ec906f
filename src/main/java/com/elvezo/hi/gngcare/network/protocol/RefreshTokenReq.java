/*
 * Request body for the refresh-token command, sending the member id, the current session token and
 * the refresh token.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenReq extends GngReq {
    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
    @SerializedName("REFRESH_TOKEN")
    public String refreshToken;
}
