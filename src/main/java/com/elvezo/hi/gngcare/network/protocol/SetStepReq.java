/*
 * Request body for the SetMemberStep command: member id, session token and a step-data string.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetStepReq extends GngReq {
    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
    /**
     * Sent under the key SETPDATA, written exactly as given in the annotation.
     */
    @SerializedName("SETPDATA")
    public String stepData;
}
