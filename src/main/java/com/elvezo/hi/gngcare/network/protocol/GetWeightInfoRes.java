/*
 * Response for the MemberWeightInfo command. Result holds two names and the BIRTH_CHL_YN flag, all
 * as strings, and getData returns Result, or null when the reply has none.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetWeightInfoRes extends GngRes {

    @SerializedName("Result")
    public GetWeightInfoResult Result;

    public static class GetWeightInfoResult {
        @SerializedName("MOM_NAME")
        public String momName;
        @SerializedName("CHL_NAME")
        public String chlName;
        @SerializedName("BIRTH_CHL_YN")
        public String birthChlYn;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
