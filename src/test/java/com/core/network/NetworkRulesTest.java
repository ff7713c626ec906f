package com.core.network;

import static org.junit.Assert.*;

import com.elvezo.hi.gngcare.network.protocol.LoginReq;
import com.elvezo.hi.gngcare.network.protocol.LoginRes;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** 네트워크 규칙: PDU 의 JSON 변환 (@SerializedName), 요청 오류 코드 → action */
public class NetworkRulesTest {

    @Test
    public void jsonBothWaysUsesTheSerializedNames() throws Exception {
        LoginReq req = new LoginReq();
        req.memberCI = "CI-1";
        req.passwd = "123456";
        JsonObject sent = JsonParser.parseString(NetworkData.createToJson(req, "UTF-8").toString("UTF-8")).getAsJsonObject();
        assertEquals("CI-1", sent.get("APP_MBER_CI").getAsString());
        assertEquals("123456", sent.get("APP_PASSWORD").getAsString());
        assertFalse(sent.has("SESSION_TOKEN"));
        assertEquals(2, sent.size());

        LoginRes res = (LoginRes) NetworkData.parseFromJson(
                "{\"StateCode\":1,\"StateMessage\":\"비밀번호 오류\",\"Result\":{\"RSCODE\":\"2\",\"FAIL_CNT\":\"3\"}}", LoginRes.class);
        assertTrue(res.isError() && !res.isExpiredToken());
        assertEquals("3", ((LoginRes.LoginResult) res.getData()).failCount);
        assertNull(NetworkData.parseFromJson("<html>점검 중</html>", LoginRes.class));
        assertNull(NetworkData.parseFromJson("", LoginRes.class));
    }

    @Test
    public void getActionMapsRequestErrorsToErrorActions() {
        NetworkProtocolHandler handler = new NetworkProtocolHandler() {
            @Override
            public void onData(int command, NetworkEvent event) { }
        };
        int[][] errorToAction = {{0, 0}, {10103, NetworkProtocol.ACTION_ERROR_REQ_DATA},
                {10012, NetworkProtocol.ACTION_ERROR_NETWORK_NOT_AVAILABLE}, {10011, NetworkProtocol.ACTION_ERROR_NETWORK},
                {10008, NetworkProtocol.ACTION_ERROR_SERVER}, {10203, NetworkProtocol.ACTION_ERROR_RES_DATA},
                {10001, NetworkProtocol.ACTION_ERROR_CLIENT}};
        for (int[] pair : errorToAction) {
            handler.m_nReqError = pair[0];
            assertEquals(pair[1], handler.getAction());
        }
    }
}
