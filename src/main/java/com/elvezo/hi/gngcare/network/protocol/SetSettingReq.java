/*
 * Request body for the SetSetting command. It sends the member id, push flag, OS type and version,
 * session token, push token and push key, using the same JSON keys that GetSettingRes reads back.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class SetSettingReq extends GngReq {
    @SerializedName("APP_MBER_CI")
    public String memberCI;
    @SerializedName("PUSH_YN")
    public String pushYn;
    @SerializedName("OS_TYPE")
    public String osType;
    @SerializedName("SESSION_TOKEN")
    public String sessionToken;
    @SerializedName("MBER_TOKEN")
    public String pushToken;
    @SerializedName("PUSHK")
    public String pushHk;
    @SerializedName("HP_OS")
    public String osVersion;
}
