/*
 * Base type of the request bodies here. It adds a static toJson that serializes any object with
 * Gson with HTML escaping disabled, so characters like <, > and & are written literally. It also
 * overrides isValid to accept every request.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.core.network.NetworkPdu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GngReq extends NetworkPdu {
    private static final boolean mDebug = false;

    public static String toJson(Object obj) {
        String s;

        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            if (gson != null) {
                s = gson.toJson(obj);
                return s;
            }
        } catch (JsonSyntaxException e) {
            CommonInfo.printDebugInfo(e);
        }
        // null comes back only when Gson throws JsonSyntaxException; that exception is passed to
        // CommonInfo.printDebugInfo first.
        return null;
    }

    @Override
    public boolean isValid() {
        boolean ok = true;

        return ok;
    }
}
