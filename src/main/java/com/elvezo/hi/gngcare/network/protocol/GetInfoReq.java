/*
 * Request body for the get-info command, carrying only the OS type under the JSON key OS_TYPE.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetInfoReq extends GngReq {
    @SerializedName("OS_TYPE")
    public String osType;
}
