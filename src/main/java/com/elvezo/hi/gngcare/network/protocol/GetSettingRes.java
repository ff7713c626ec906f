/*
 * Response for the get-setting command. Result carries the push flag, push token and key, OS type,
 * OS version and app version as strings, and getData returns it, or null when the reply omits
 * Result.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetSettingRes extends GngRes {

    @SerializedName("Result")
    public GetSettingResult Result;

    public static class GetSettingResult {
        @SerializedName("PUSH_YN")
        public String pushYn;
        /**
         * The JSON key MBER_TOKEN is read into pushToken. SetSettingReq sends the same key from
         * its own pushToken field.
         */
        @SerializedName("MBER_TOKEN")
        public String pushToken;
        @SerializedName("PUSHK")
        public String pushHk;
        @SerializedName("OS_TYPE")
        public String osType;
        @SerializedName("HP_OS")
        public String osVersion;
        @SerializedName("APP_VER")
        public String appVersion;
    }

    @Override
    public Object getData() {
        return Result;
    }
}
