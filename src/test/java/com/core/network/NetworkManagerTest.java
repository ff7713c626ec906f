/*
 * Runs NetworkManager against a local HttpServer that records each request path and answers with a
 * JSON body whose StateCode is 0. One HTTP command is registered with a default URL and retry
 * turned on. send then fires requests with or without their own URL and waits until the handler's
 * onData delivers the event. The test checks which path each request reached, that a 408 answer is
 * followed by a second request that succeeds, and that requests still succeed when the shadowed
 * ConnectivityManager reports no Wi-Fi.
 */
package com.core.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.elvezo.hi.gngcare.AppTest;
import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.network.protocol.LoginReq;
import com.elvezo.hi.gngcare.network.protocol.LoginRes;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** NetworkManager 의 요청: 요청별 URL, 408 응답 뒤의 재요청, Wi-Fi 가 없는 폰 */
public class NetworkManagerTest extends AppTest {
    /**
     * A copy-on-write list, because the server thread adds paths while the test thread reads and
     * clears them.
     */
    private final List<String> mPaths = new CopyOnWriteArrayList<>();
    private final AtomicInteger mTimeouts = new AtomicInteger();     // 먼저 408 로 답할 횟수

    /**
     * Builds a one-off handler that carries a LoginReq and an optional URL override, fires command
     * 1 of the given protocol and waits for onData. The one-element array lets the anonymous class
     * hand the event back to this method.
     */
    private NetworkEvent send(int protocolId, String url) {
        NetworkEvent[] got = new NetworkEvent[1];
        NetworkProtocolHandler handler = new NetworkProtocolHandler() {
            @Override
            public void onData(int command, NetworkEvent event) {
                got[0] = event;
            }
        };
        handler.m_req = new LoginReq();
        handler.m_sUrl = url;
        // A return value above zero is taken to mean the request was accepted.
        assertTrue(NetworkManager.getInstance().request(protocolId, 1, handler) > 0);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void requestsKeepTheirUrlRetryAfter408AndRunWithoutWifi() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from getAddress
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            mPaths.add(ex.getRequestURI().getPath());
            byte[] out = "{\"StateCode\":0}".getBytes(StandardCharsets.UTF_8);
            // getAndDecrement answers 408 while the counter was above zero, so setting it to 1
            // makes only the next request get a 408.
            ex.sendResponseHeaders(mTimeouts.getAndDecrement() > 0 ? 408 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            NetworkProtocol protocol = new NetworkProtocol() { };
            protocol.m_eProtocolType = NetworkProtocol.NpType.NP_TYPE_HTTP;
            NetworkProtocolHttpInfo info = new NetworkProtocolHttpInfo(protocol, 1, 101, LoginRes.class, base + "/login",
                    NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON,
                    NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON);
            info.m_bUseRetry = true;
            protocol.m_commands.put(1, info);
            int id = NetworkManager.getInstance().addProtocol(protocol);

            assertEquals(0, send(id, base + "/other").m_nErrorCode);      // 이 요청만의 URL
            assertEquals(0, send(id, null).m_nErrorCode);                 // 다음 요청은 명령의 URL
            assertEquals(List.of("/other", "/login"), mPaths);

            mPaths.clear();
            mTimeouts.set(1);                                            // 408 뒤에 새 요청을 보내 성공
            NetworkEvent retried = send(id, null);
            assertEquals(0, retried.m_nErrorCode);
            // 101 is the action number given to the command's NetworkProtocolHttpInfo, so the
            // event belongs to this command.
            assertEquals(101, retried.m_eAction);
            // Both calls reached /login: the one answered with 408 and the repeated one answered
            // with 200.
            assertEquals(List.of("/login", "/login"), mPaths);

            ConnectivityManager cm = (ConnectivityManager) GngApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);   // Wi-Fi 가 없는 폰: 모바일로 요청
            assertEquals(NetworkManager.NetworkState.OTHER, NetworkManager.getNetworkState(GngApplication.getApp()));
            assertEquals(0, send(id, null).m_nErrorCode);
        } finally {
            server.stop(0);
        }
    }
}
