/*
 * Gson reads the weight-setting response into this model. The JSON object under "Result" fills the
 * nested class, and each of its fields maps to one server key. getData returns that object through
 * the GngRes base type.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetWeightRes extends GngRes {
    @SerializedName("Result")
    public SetWeightResult Result;

    public static class SetWeightResult {
        /**
         * Every field is kept as a String, so numeric values such as nowWeight or memberBdwghGoal
         * must be parsed by the caller.
         */
        @SerializedName("RsCode")
        public String rsCode;
        @SerializedName("MBER_BDWGH_GOAL")
        public String memberBdwghGoal;
        @SerializedName("MBER_NM")
        public String memberName;
        @SerializedName("BMI_KIND")
        public String bmiKind;
        @SerializedName("COMMENT1")
        public String comment1;
        @SerializedName("NOW_WEIGHT")
        public String nowWeight;
        @SerializedName("BIRTH_CHL_YN")
        public String birthChlYn;
        @SerializedName("KG_KIND")
        public String kgKind;
        @SerializedName("MN_WEIGHT")
        public String mnWeight;
        @SerializedName("MM_WEIGHT")
        public String mmWeight;
        @SerializedName("COMMENT2")
        public String comment2;
        @SerializedName("MOTHER_PERIOD_WEEK")
        public String motherPeriodWeek;
    }

    /**
     * Returns the parsed Result object, which Gson leaves null when the response has no "Result"
     * key, so callers must cast and null-check it.
     */
    @Override
    public Object getData() {
        return Result;
    }
}
