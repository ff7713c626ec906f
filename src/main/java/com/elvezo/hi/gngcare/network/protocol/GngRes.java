/*
 * Base type of the responses, holding the StateCode and StateMessage read from every reply and two
 * checks on that code.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.core.network.NetworkPdu;
import com.google.gson.annotations.SerializedName;

public class GngRes extends NetworkPdu {

    @SerializedName("StateCode")
    public Integer StateCode;
    @SerializedName("StateMessage")
    public String StateMessage;

    public boolean isError() {
        // A missing StateCode counts as success. Any nonzero code, including 4, is an error.
        return (StateCode != null && StateCode != 0);
    }

    public boolean isExpiredToken() {
        // Code 4 also satisfies isError, so a caller that tests isError first catches the
        // expired-token case there.
        return (StateCode != null && StateCode == 4);
    }

    @Override
    public boolean isValid() {
        boolean ok = true;

        return ok;
    }
}
