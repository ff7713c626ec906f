/*
 * Gson-mapped holder for an account's unique id and refresh token.
 */
package com.elvezo.hi.gngcare.common;

import com.google.gson.annotations.SerializedName;

public class AccountData {
    @SerializedName("uniqueId")
    public String uniqueId;

    @SerializedName("refreshToken")
    public String refreshToken;
}
