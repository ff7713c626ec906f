/*
 * Response for the SetMemberStep command. Result holds one result-code string, and getData returns
 * it, or null when the reply omits Result.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetStepRes extends GngRes {

    @SerializedName("Result")
    public SetStepResult Result;

    public static class SetStepResult {
        @SerializedName("RsCode")
        public String rsCode;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
