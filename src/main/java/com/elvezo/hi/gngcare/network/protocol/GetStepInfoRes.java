/*
 * Response for the GetMemberStep command. Result holds one string, REG_DE, and getData returns
 * Result, or null if the reply lacks it.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetStepInfoRes extends GngRes {

    @SerializedName("Result")
    public GetStepInfoResult Result;

    public static class GetStepInfoResult {
        @SerializedName("REG_DE")
        public String REG_DE;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
