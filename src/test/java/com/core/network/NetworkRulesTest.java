/*
 * Each test calls the static NetworkData and ErrorManager entry points, or one handler's
 * getAction, directly, with no Robolectric runner and no server. Results are compared with literal
 * JSON and XML texts, a fixed ErrorInfo answer and a table of codes.
 */
package com.core.network;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.core.network.error.ErrorInfo;
import com.core.network.error.ErrorManager;
import com.elvezo.hi.gngcare.network.protocol.LoginReq;
import com.elvezo.hi.gngcare.network.protocol.LoginRes;
import com.elvezo.hi.gngcare.ui.popup.BaseDialogFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

/** 네트워크 규칙: PDU 의 JSON / XML 변환 (@SerializedName), 요청 오류 코드 → action, 오류 팝업에 넘기는 정보 */
public class NetworkRulesTest {

    @Test
    public void jsonBothWaysUsesTheSerializedNames() throws Exception {
        LoginReq req = new LoginReq();
        req.memberCI = "CI-1";
        req.passwd = "123456";
        // The request is turned into UTF-8 bytes, decoded back to text and parsed again with Gson,
        // so the keys can be checked one by one.
        JsonObject sent = JsonParser.parseString(NetworkData.createToJson(req, "UTF-8").toString("UTF-8")).getAsJsonObject();
        assertEquals("CI-1", sent.get("APP_MBER_CI").getAsString());
        assertEquals("123456", sent.get("APP_PASSWORD").getAsString());
        // A field left unset, such as the session token, must be left out, which makes the object
        // hold just the two assigned fields.
        assertFalse(sent.has("SESSION_TOKEN"));
        assertEquals(2, sent.size());

        LoginRes res = (LoginRes) NetworkData.parseFromJson(
                "{\"StateCode\":1,\"StateMessage\":\"비밀번호 오류\",\"Result\":{\"RSCODE\":\"2\",\"FAIL_CNT\":\"3\"}}", LoginRes.class);
        // StateCode 1 marks the answer as an error but not as an expired token, and its Result
        // object becomes the typed LoginResult.
        assertTrue(res.isError() && !res.isExpiredToken());
        assertEquals("3", ((LoginRes.LoginResult) res.getData()).failCount);
        // An HTML maintenance page or an empty body gives null instead of throwing.
        assertNull(NetworkData.parseFromJson("<html>점검 중</html>", LoginRes.class));
        assertNull(NetworkData.parseFromJson("", LoginRes.class));
    }

    @Test
    public void xmlAnswersAreReadWithoutTheirExternalEntities() throws Exception {
        // The temp file holds a known word, so any expansion of the entity would show up after the
        // message text.
        Path secret = Files.createTempFile("secret", ".txt");
        Files.writeString(secret, "secret");
        LoginRes res = (LoginRes) NetworkData.parseFromXml("<!DOCTYPE GNG [<!ENTITY x SYSTEM \"" + secret.toUri()
                + "\">]><GNG><StateCode>1</StateCode><StateMessage>오류&x;</StateMessage></GNG>", LoginRes.class);
        assertEquals(Integer.valueOf(1), res.StateCode);
        assertEquals("오류", res.StateMessage);
    }

    @Test
    public void errorDialogGetsNoExtraTitleWhereTheErrorInfoHasNone() {
        // Starts as a non-null marker, so the null check below proves the generator was called and
        // got null for extraTitle.
        String[] extra = {"unset"};
        ErrorManager.setErrorDialogGenerator(new ErrorManager.ErrorDialogGenerator() {
            @Override
            public BaseDialogFragment popupDialog(Context context, FragmentManager fm, boolean[] bookResult, String title,
                    String message, String okTitle, String extraTitle, String cancelTitle) {
                extra[0] = extraTitle;
                return null;
            }
        });
        // Null context, fragment manager and result array are passed because the generator shown
        // here ignores them; 3 is the code handed to getErrorInfo.
        ErrorManager.onError(null, null, null, new ErrorInfo() {
            @Override
            public String[] getErrorInfo(Context context, int code) {
                // Only the title, the message built from the code and two button labels are
                // non-null; the other entries stay null.
                return new String[] {"T", "IE" + code, "확인", null, "취소", null};
            }

            @Override
            public String[] getErrorInfo(Context context, Object... args) {
                return null;
            }
        }, 3);
        assertNull(extra[0]);
    }

    @Test
    public void getActionMapsRequestErrorsToErrorActions() {
        NetworkProtocolHandler handler = new NetworkProtocolHandler() {
            @Override
            public void onData(int command, NetworkEvent event) { }
        };
        // Pairs of request error code and expected action; code 0 maps to action 0.
        int[][] errorToAction = {{0, 0}, {10103, NetworkProtocol.ACTION_ERROR_REQ_DATA},
                {10012, NetworkProtocol.ACTION_ERROR_NETWORK_NOT_AVAILABLE}, {10011, NetworkProtocol.ACTION_ERROR_NETWORK},
                {10008, NetworkProtocol.ACTION_ERROR_SERVER}, {10203, NetworkProtocol.ACTION_ERROR_RES_DATA},
                {10001, NetworkProtocol.ACTION_ERROR_CLIENT}};
        // The same handler is reused, with m_nReqError set before each getAction call.
        for (int[] pair : errorToAction) {
            handler.m_nReqError = pair[0];
            assertEquals(pair[1], handler.getAction());
        }
    }
}
