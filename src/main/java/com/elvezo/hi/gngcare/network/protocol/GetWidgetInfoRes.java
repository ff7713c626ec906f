/*
 * Response for the WidgetInfo command. Result carries a child-exists flag, a text value and
 * weight, height and percentile figures, all kept as strings, and getData returns Result or null.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetWidgetInfoRes extends GngRes {

    @SerializedName("Result")
    public GetWidgetInfoResult Result;

    public static class GetWidgetInfoResult {
        @SerializedName("CHL_EXIST_YN")
        public String chlExistYn;
        /**
         * The JSON key CHL_TXT is stored in the field named chlDate.
         */
        @SerializedName("CHL_TXT")
        public String chlDate;
        @SerializedName("MOM_WEIGHT")
        public String momWeight;
        @SerializedName("CHL_WEIGHT")
        public String chlWeight;
        @SerializedName("CHL_HEIGHT")
        public String chlHeight;
        @SerializedName("CHL_WEIGHT_PER")
        public String chlWeightPer;
        @SerializedName("CHL_HEIGHT_PER")
        public String chlHeightPer;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
