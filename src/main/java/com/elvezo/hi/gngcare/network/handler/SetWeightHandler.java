/*
 * Sends a weight value to the server's SetMemberWeight endpoint. The constructor binds the handler
 * to the set-weight command and action codes from GngProtocol. request then fills a SetWeightReq
 * from the stored account, the shared session token and the app index, and passes it to the
 * inherited request(req).
 */
package com.elvezo.hi.gngcare.network.handler;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.network.protocol.SetWeightReq;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandlerReceiver;

public class SetWeightHandler extends GngHandler {

    public SetWeightHandler(Context ctx, FragmentManager fm, NetworkProtocolHandlerReceiver iRecv) {
        super(ctx, fm, iRecv);
        m_nCommand = GngProtocol.COMMAND_GNG_SET_WEIGHT;
        m_nAction = GngProtocol.ACTION_GNG_SET_WEIGHT;
    }

    public void request(String weight, String regType) {
        SetWeightReq req = new SetWeightReq();
        AccountData ad = CommonInfo.getAccountData(m_context);
        // Stays -1 unless the request is actually sent. A negative return from request(req) is
        // reported through runError with this handler's own action code.
        int result = -1;

        // With no account data or no unique id, nothing is sent and runError gets the generic
        // request-data error action instead.
        if (ad != null && ad.uniqueId != null) {
            req.memberCI = ad.uniqueId;
            req.sessionToken = CommonInfo.SESSION_TOKEN;
            req.momWeight = weight;
            req.regType = regType;
            req.appIdx = CommonInfo.getAppIndex();
            result = request(req);
            if (result < 0)
                runError(getAction(), this, getAction());
        } else runError(NetworkProtocol.ACTION_ERROR_REQ_DATA, this, getAction());
    }
}
