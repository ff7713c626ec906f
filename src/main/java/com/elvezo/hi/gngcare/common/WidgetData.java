/*
 * Gson-mapped widget payload: a birth flag and date, the mother's weight, and the child's height
 * and weight with their percentile fields. All values are kept as strings exactly as received.
 */
package com.elvezo.hi.gngcare.common;

import com.google.gson.annotations.SerializedName;

public class WidgetData {
    @SerializedName("birthYn")
    public String birthYn;
    @SerializedName("birthDate")
    public String birthDate;
    @SerializedName("momWeight")
    public String momWeight;
    @SerializedName("chlHeight")
    public String chlHeight;
    @SerializedName("chlHeightPer")
    public String chlHeightPer;
    @SerializedName("chlWeight")
    public String chlWeight;
    @SerializedName("chlWeightPer")
    public String chlWeightPer;

    /**
     * Copies each argument into its field in order, with no checks, so nulls are stored as given.
     */
    public WidgetData(String birthYn, String birthDate, String momWeight, String chlHeight, String chlHeightPer, String chlWeight, String chlWeightPer) {
        this.birthYn = birthYn;
        this.birthDate = birthDate;
        this.momWeight = momWeight;
        this.chlHeight = chlHeight;
        this.chlHeightPer = chlHeightPer;
        this.chlWeight = chlWeight;
        this.chlWeightPer = chlWeightPer;
    }
}
