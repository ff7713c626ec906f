/*
 * Request body that SetWeightHandler fills for the SetMemberWeight command: account unique id,
 * session token, weight, app index and registration type, each serialized as a string.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetWeightReq extends GngReq {
    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
    @SerializedName("MOM_WEIGHT")
    public String momWeight;
    @SerializedName("APP_IDX")
    public String appIdx;
    @SerializedName("REGTYPE")
    public String regType;
}
