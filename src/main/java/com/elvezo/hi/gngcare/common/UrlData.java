/*
 * Gson-mapped set of three URLs, for joining, login and password recovery, with a constructor that
 * fills all three.
 */
package com.elvezo.hi.gngcare.common;

import com.google.gson.annotations.SerializedName;

public class UrlData {
    @SerializedName("joinUrl")
    public String joinUrl;
    @SerializedName("loginUrl")
    public String loginUrl;
    @SerializedName("findPwdUrl")
    public String findPwdUrl;

    public UrlData(String joinUrl, String loginUrl, String findPwdUrl) {
        this.joinUrl = joinUrl;
        this.loginUrl = loginUrl;
        this.findPwdUrl = findPwdUrl;
    }
}
