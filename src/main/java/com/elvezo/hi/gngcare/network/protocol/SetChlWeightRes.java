/*
 * Response for the SetChlWeight_V2 command. Result holds a growth serial, a result code, a return
 * URL and the child serial, and getData returns it, or null when absent.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetChlWeightRes extends GngRes {

    @SerializedName("Result")
    public SetChlWeightResult Result;

    public static class SetChlWeightResult {
        @SerializedName("GROWTH_SN")
        public String growthSn;
        @SerializedName("RsCode")
        public String rsCode;
        @SerializedName("RetUrl")
        public String retUrl;
        @SerializedName("CHL_SN")
        public String chlSn;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
