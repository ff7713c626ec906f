/*
 * Request body for the SetChlWeight_V2 command. It carries a member id, a child serial, weight,
 * height and head values, a matching set of BSIS_ values, the session token and a registration
 * type, all sent as strings.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetChlWeightReq extends GngReq {
    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("CHL_SN")
    public String chlSn;
    @SerializedName("CHL_WEIGHT")
    public String chlWeight;
    @SerializedName("CHL_HEIGHT")
    public String chlHeight;
    @SerializedName("CHL_HEADCM")
    public String chlHeadcm;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
    @SerializedName("BSIS_HEIGHT")
    public String bsisHeight;
    @SerializedName("BSIS_HEADCM")
    public String bsisHeadcm;
    @SerializedName("BSIS_WEIGHT")
    public String bsisWeight;
    @SerializedName("REGTYPE")
    public String regType;
}
