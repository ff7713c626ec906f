/*
 * Common base for GNG server requests. A subclass sets its command and action, fills a GngReq and
 * calls request, which stores it as m_req and starts the inherited handlerRequest. The reply comes
 * back through onData, which sorts it into a network-manager error, an HTTP-level error, a
 * server-reported error or success, and sends it to runError or runResultOk. The object is also
 * its own ErrorInfo, supplying the popup strings for those errors. requestRefreshToken builds a
 * bare GngHandler on the spot to renew the session and then resume a pending callback.
 */
package com.elvezo.hi.gngcare.network.handler;

import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentManager;

import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.Callback;
import com.elvezo.hi.gngcare.common.CallbackHandler;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.network.protocol.GngProtocol;
import com.elvezo.hi.gngcare.network.protocol.GngReq;
import com.elvezo.hi.gngcare.network.protocol.GngRes;
import com.elvezo.hi.gngcare.network.protocol.RefreshTokenReq;
import com.elvezo.hi.gngcare.network.protocol.RefreshTokenRes;
import com.core.network.NetworkEvent;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;
import com.core.network.error.ErrorInfo;
import com.core.network.handler.DefaultHandler;

/**
 * GNG 서버 요청 공통 처리 (GngProtocol 사용, StateCode 검사, 공통 오류 팝업 정보)
 */
public class GngHandler extends DefaultHandler implements ErrorInfo {
    /** NetworkManager 에 등록된 GngProtocol 의 id (GngApplication 에서 설정) */
    public static int mProtocolId = -1;

    public GngHandler(Context ctx, FragmentManager fm, NetworkProtocolHandlerReceiver iRecv) {
        super(ctx, fm, iRecv);
        // TAG is the runtime subclass name, so the error info names the concrete handler, or
        // GngHandler for the refresh-token request.
        TAG = getClass().getSimpleName();
        // The static id is copied once here, so it must be set before any handler is built; a
        // handler created while it is still -1 keeps -1.
        m_nProtocolId = mProtocolId;
        // Registers this object as its own ErrorInfo, so the two getErrorInfo methods below supply
        // its error details.
        m_errorInfo = this;
    }

    protected int request(GngReq req) {
        // The PDU is kept on the handler before sending; a negative return is what every subclass
        // treats as a failure to start.
        m_req = req;
        return handlerRequest();
    }

    @Override
    protected String getCommandString(int a_nCommand) {
        return GngProtocol.commandToString(a_nCommand);
    }

    @Override
    public void onData(int a_nAction, NetworkEvent a_event) {
        // Any action other than this handler's own counts as a network-manager error and is passed
        // on unchanged, as both the action and the argument.
        if (a_nAction != m_nAction) {
            // NetworkManager 오류 (2: 시간 초과, 4: 요청 실패, 6: 응답 데이터 오류)
            runError(a_nAction, this, a_nAction);
        } else if (a_event.m_nErrorCode != 0 || m_res == null) {
            // HTTP 오류 상태 (상태 0: 연결 실패)
            int nAction = NetworkProtocol.ACTION_ERROR_CLIENT;
            // A code of 0 here can only come with a missing response and counts as a network
            // failure; 500 and above count as a server error and any other nonzero code as a
            // client error, so 404 gives ACTION_ERROR_CLIENT and 503 gives ACTION_ERROR_SERVER.
            if (a_event.m_nErrorCode == 0) nAction = NetworkProtocol.ACTION_ERROR_NETWORK;
            else if (a_event.m_nErrorCode >= 500) nAction = NetworkProtocol.ACTION_ERROR_SERVER;
            runError(nAction, this, nAction);
        } else if (((GngRes) m_res).isError()) {
            // The GngRes itself is the argument, which lets the varargs getErrorInfo read its
            // StateCode and StateMessage.
            runError(m_nAction, this, m_res);
        } else {
            runResultOk(this);
        }
    }

    /** 오류 팝업 정보: 클래스 이름, 오류 코드, 제목, 메시지, 기능 이름, (미사용) */
    @Override
    public String[] getErrorInfo(Context context, int code) {
        // The code gets a prefix, so code 4 becomes "IE4"; no message text is supplied.
        return new String[] { TAG, "IE" + code, context.getString(R.string.notice), null, getCommandString(m_nCommand), null };
    }

    /** 서버 오류 응답(GngRes)의 StateCode / StateMessage */
    @Override
    public String[] getErrorInfo(Context context, Object... args) {
        // Anything other than a GngRes in the first argument, such as an action number or no
        // argument at all, leaves the code and message null.
        GngRes res = (args != null && args.length > 0 && args[0] instanceof GngRes) ? (GngRes) args[0] : null;
        return new String[] { TAG, res != null ? String.valueOf(res.StateCode) : null, context.getString(R.string.notice),
                res != null ? res.StateMessage : null, getCommandString(m_nCommand), null };
    }

    /**
     * 저장된 refresh token 으로 세션을 갱신하고, 새 토큰을 저장한 뒤 callback 을 args 로 실행한다.
     */
    public static void requestRefreshToken(final Context context, FragmentManager fm, final Callback callback, final Object... args) {
        // The anonymous receiver captures context, callback and args, so the deferred work resumes
        // only through onResultOk.
        GngHandler handler = new GngHandler(context, fm, new NetworkProtocolHandlerReceiver() {
            @Override
            public void onResultOk(NetworkProtocolHandler handler) {
                RefreshTokenRes.RefreshTokenResult result = (RefreshTokenRes.RefreshTokenResult) handler.m_res.getData();
                // Without a result payload nothing is stored and the callback does not run.
                if (result == null) return;

                AccountData accountData = CommonInfo.getAccountData(context);
                accountData.refreshToken = result.refreshToken;
                CommonInfo.setAccountData(context, accountData);
                // The static session token is updated before the callback runs, so anything the
                // callback sends uses the renewed token.
                CommonInfo.SESSION_TOKEN = result.sessionToken;
                // The token is saved Base64-encoded without line breaks, and only when biometric
                // login is on; the null check keeps getBytes off a missing token.
                if (CommonInfo.getEnableBiometric(context) && result.sessionToken != null) {
                    CommonInfo.setSecServerToken(context, Base64.encodeToString(result.sessionToken.getBytes(), Base64.NO_WRAP));
                }

                if (callback != null) CallbackHandler.getInstance().run(callback, args);
            }

            @Override
            public boolean onError(int command, NetworkProtocolHandler handler) {
                return false;
            }
        });
        // A plain GngHandler has no command or action of its own, and onData compares incoming
        // actions with m_nAction, so both must be set before sending.
        handler.m_nCommand = GngProtocol.COMMAND_GNG_REFRESH_TOKEN;
        handler.m_nAction = GngProtocol.ACTION_GNG_REFRESH_TOKEN;

        RefreshTokenReq req = new RefreshTokenReq();
        AccountData ad = CommonInfo.getAccountData(context);
        // Same precondition as the subclasses: without account data and a uniqueId no request goes
        // out, and ACTION_ERROR_REQ_DATA is reported.
        if (ad != null && ad.uniqueId != null) {
            req.memberCI = ad.uniqueId;
            req.sessionToken = CommonInfo.SESSION_TOKEN;
            // The renewal request carries both the current session token and the stored refresh
            // token.
            req.refreshToken = ad.refreshToken;
            if (handler.request(req) < 0)
                handler.runError(handler.getAction(), handler, handler.getAction());
        } else handler.runError(NetworkProtocol.ACTION_ERROR_REQ_DATA, handler, handler.getAction());
    }
}
