/*
 * Asks the GNG server for app information and sends only the OS type. Unlike the other handlers,
 * it needs no stored account or session token, so it has no ACTION_ERROR_REQ_DATA branch.
 */
package com.elvezo.hi.gngcare.network.handler;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.network.protocol.GetInfoReq;
import com.core.network.NetworkProtocolHandlerReceiver;

public class AppInitHandler extends GngHandler {

    public AppInitHandler(Context ctx, FragmentManager fm, NetworkProtocolHandlerReceiver iRecv) {
        super(ctx, fm, iRecv);
        m_nCommand = GngProtocol.COMMAND_GNG_GET_INFO;
        m_nAction = GngProtocol.ACTION_GNG_GET_INFO;
    }

    public void request() {
        GetInfoReq req = new GetInfoReq();
        req.osType = CommonInfo.getAppType();
        // A negative result means the request never started, and the error path reports this
        // handler's own action.
        if (request(req) < 0)
            runError(getAction(), this, getAction());
    }
}
