/*
 * Request body for the MemberWeightInfo command, identifying the member by the APP_MBER_CI value
 * and the session token.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetWeightInfoReq extends GngReq {

    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
}
