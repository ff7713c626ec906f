/*
 * Uploads the device's push settings for the logged-in member. It sends the given push token, a
 * Y/N flag read from the app settings at the moment of the call, and the OS type and version. It
 * requires stored account data like the other GNG handlers.
 */
package com.elvezo.hi.gngcare.network.handler;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.network.protocol.SetSettingReq;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandlerReceiver;

public class SetSettingHandler extends GngHandler {

    public SetSettingHandler(Context ctx, FragmentManager fm, NetworkProtocolHandlerReceiver iRecv) {
        super(ctx, fm, iRecv);
        m_nCommand = GngProtocol.COMMAND_GNG_SET_SETTING;
        m_nAction = GngProtocol.ACTION_GNG_SET_SETTING;
    }

    public void request(String pushToken) {
        SetSettingReq req = new SetSettingReq();
        AccountData ad = CommonInfo.getAccountData(m_context);
        int result = -1;

        if (ad != null && ad.uniqueId != null) {
            req.memberCI = ad.uniqueId;
            req.sessionToken = CommonInfo.SESSION_TOKEN;
            req.pushToken = pushToken;
            // The flag is read when the request is built, so enabled push gives "Y" and anything
            // else "N"; a later settings change needs another request.
            req.pushYn = GngApplication.getSettings().enabledAppPush() ? "Y" : "N";
            req.osType = CommonInfo.getAppType();
            // The OS version is looked up through the handler's own context each time rather than
            // cached.
            req.osVersion = CommonInfo.getOsVersion(m_context);
            result = request(req);
            if (result < 0)
                runError(getAction(), this, getAction());
        } else runError(NetworkProtocol.ACTION_ERROR_REQ_DATA, this, getAction());
    }
}
