/*
 * Uploads step data for the logged-in member. The caller's stepData string is sent as-is with the
 * stored member id and session token, and failures to start sending are reported through runError.
 */
package com.elvezo.hi.gngcare.network.handler;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.network.protocol.SetStepReq;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandlerReceiver;

public class SetStepHandler extends GngHandler {

    public SetStepHandler(Context ctx, FragmentManager fm, NetworkProtocolHandlerReceiver iRecv) {
        super(ctx, fm, iRecv);
        m_nCommand = GngProtocol.COMMAND_GNG_SET_STEP;
        m_nAction = GngProtocol.ACTION_GNG_SET_STEP;
    }

    public void request(String stepData) {
        SetStepReq req = new SetStepReq();
        AccountData ad = CommonInfo.getAccountData(m_context);
        int result = -1;

        if (ad != null && ad.uniqueId != null) {
            req.memberCI = ad.uniqueId;
            req.sessionToken = CommonInfo.SESSION_TOKEN;
            // stepData is not checked or reformatted here; a null value is passed through as
            // given.
            req.stepData = stepData;
            result = request(req);
            if (result < 0)
                runError(getAction(), this, getAction());
        } else runError(NetworkProtocol.ACTION_ERROR_REQ_DATA, this, getAction());
    }
}
