/*
 * Sends a login request for the stored member, either with a PIN or with a token saved after
 * biometric authentication. The token comes from the caller rather than from
 * CommonInfo.SESSION_TOKEN, and the reply is handled by GngHandler.onData.
 */
package com.elvezo.hi.gngcare.network.handler;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.network.protocol.LoginReq;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandlerReceiver;

public class LoginHandler extends GngHandler {

    public LoginHandler(Context ctx, FragmentManager fm, NetworkProtocolHandlerReceiver iRecv) {
        super(ctx, fm, iRecv);
        m_nCommand = GngProtocol.COMMAND_GNG_LOGIN;
        m_nAction = GngProtocol.ACTION_GNG_LOGIN;
    }

    public void request(String pincode, String secToken) {
        LoginReq req = new LoginReq();
        AccountData ad = CommonInfo.getAccountData(m_context);
        int result = -1;

        if (ad != null && ad.uniqueId != null) {
            req.memberCI = ad.uniqueId;
            // The caller's secToken is sent, not the static session token the other handlers use.
            req.sessionToken = secToken;
            req.passwd = pincode;
            // request("1234", t) sends loginType "PIN" with passwd "1234", while request(null, t)
            // sends "BIO" with no passwd.
            req.loginType = (pincode != null) ? "PIN" : "BIO"; // PIN 입력 또는 생체 인증 후 저장된 토큰
            result = request(req);
            if (result < 0)
                runError(getAction(), this, getAction());
        } else runError(NetworkProtocol.ACTION_ERROR_REQ_DATA, this, getAction());
    }
}
