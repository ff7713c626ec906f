package com.elvezo.hi.gngcare.network;

import static com.elvezo.hi.gngcare.network.ServerCallsTest.find;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.elvezo.hi.gngcare.AppTest;
import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 실패한 호출: HTTP 오류, 읽을 수 없는 응답, 서버 오류 메시지, 서버 중단 → 공통 오류 팝업 */
public class FailedCallsTest extends AppTest {
    /** 시작 화면의 앱 정보 요청이 실패하면 팝업을 보이고, 닫으면 화면(수신자)이 앱을 끝낸다 */
    private void startAndExpectPopup(String message) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(a, "derr") != null && find(a, "derr").getView() != null);
        assertEquals(message, ((TextView) find(a, "derr").getView().findViewById(R.id.popup_message)).getText().toString());
        find(a, "derr").getView().findViewById(R.id.popup_ok).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedCallsEndInTheErrorPopup() {
        GngApplication app = GngApplication.getApp();
        // Marked as already shown, so startup goes straight to the app info request.
        CommonInfo.setPermissionGuide(app, true);

        sServer.failPath = "setting/Getinfomation";
        sServer.failStatus = 500;                                        // ACTION_ERROR_SERVER (IE3)
        startAndExpectPopup(app.getString(R.string.excepton_str_time_out_error));
        sServer.failStatus = 200;                                        // 읽을 수 없는 응답 (IE6)
        startAndExpectPopup(app.getString(R.string.excepton_str_unknown));
        sServer.failPath = null;

        // 서버가 준 StateMessage: 만료된 세션을 틀린 refresh token 으로 갱신하려 함
        GngServer.Member m = sServer.addMember("CI-9", "111111");
        // The server and the app hold the same session, so refreshing it has to use the wrong
        // refresh token.
        m.sessionToken = CommonInfo.SESSION_TOKEN = "S-old";
        AccountData ad = new AccountData();
        ad.uniqueId = m.ci;
        ad.refreshToken = "R-wrong";
        CommonInfo.setAccountData(app, ad);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(a, "LoginFragment") != null);
        // Updating the push token needs the session. The failed refresh shows the server's
        // StateMessage and leaves the token unset.
        a.requestPushTokenUpdate("push-1");
        waitFor(() -> find(a, "derr") != null && find(a, "derr").getView() != null);
        assertEquals("다시 로그인해 주세요.", ((TextView) find(a, "derr").getView().findViewById(R.id.popup_message)).getText().toString());
        assertNull(m.pushToken);

        sServer.stop();                                                  // 서버 중단: 연결 실패 (IE2)
        // A refused connection shows the same message as an HTTP 500.
        startAndExpectPopup(app.getString(R.string.excepton_str_time_out_error));
    }
}
