/*
 * Response for the get-info command. Gson fills the inherited StateCode and StateMessage, plus a
 * Result object holding app-check text, start and end dates, status, a cache date, join,
 * password-find and login URLs, and the app version. getData hands back that Result.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.google.gson.annotations.SerializedName;

public class GetInfoRes extends GngRes {

    @SerializedName("Result")
    public GetInfoResult Result;

    public static class GetInfoResult {
        @SerializedName("APP_CHECK_CONTENT")
        public String checkContent;
        @SerializedName("APP_CHECK_ENDDATE")
        public String checkEndDate;
        @SerializedName("APP_CHECK_STARTDATE")
        public String checkStartDate;
        @SerializedName("APP_CHECK_STATUS")
        public String checkStatus;
        /**
         * This is the only numeric field in Result; every other value stays a string as sent.
         */
        @SerializedName("APP_CACHE_DATE")
        public int cacheDate;
        @SerializedName("APP_JOIN_URL")
        public String joinUrl;
        @SerializedName("APP_PWDFIND_URL")
        public String findPwdUrl;
        @SerializedName("LOGIN_OK_URL")
        public String loginUrl;
        @SerializedName("APP_VERSION")
        public String appVersion;
    }

    /**
     * Returns null when the reply has no Result key, because the field is then never set.
     */
    @Override
    public Object getData() {
        return Result;
    }
}
