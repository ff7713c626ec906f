/*
 * Runs MainActivity under Robolectric against the GngServer stub and checks what the app's server
 * calls leave behind: stored URLs, tokens, widget data, popups and the screen shown. Each test
 * sets the stub's member or info fields, starts the activity, drives it through the login keypad
 * or the biometric prompt, and waits until a stored value or fragment tag shows that the call
 * chain has ended. Tests that change shared server info set it back at their end. The static find
 * and tap helpers look fragments up by tag and press the shuffled keypad; find is also used by the
 * failed-call tests.
 */
package com.elvezo.hi.gngcare.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elvezo.hi.gngcare.AppTest;
import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.io.File;

import javax.crypto.Cipher;

/** 서버 호출 작업: 시작 시 앱 정보, PIN 로그인, 생체 인증 로그인, 만료 토큰 갱신 후 재요청 (GngServer 상대) */
public class ServerCallsTest extends AppTest {
    GngApplication app;

    @Before
    public void setUp() {
        app = GngApplication.getApp();
        // Marks the permission guide as already shown, so each start goes on to the app info call
        // without waiting for the guide's OK button.
        CommonInfo.setPermissionGuide(app, true);
        // Drops members left by earlier tests, so that each test's addMember("CI-1", ...) leaves a
        // single member with that CI.
        sServer.members.clear();
    }

    /**
     * Screens and popups are registered by tag, such as "LoginFragment", "MainFragment", "derr"
     * and "dupdate"; returns null while no fragment carries the tag.
     */
    static Fragment find(MainActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    GngServer.Member member(String refreshToken) {
        // The member's PIN is "123456"; the tap sequences in the tests are checked against it.
        GngServer.Member m = sServer.addMember("CI-1", "123456");
        m.momName = "김엄마";
        m.weights.add(60.5);
        AccountData ad = new AccountData();
        ad.uniqueId = m.ci;
        // With null, the device holds the same refresh token as the server, so a token refresh can
        // succeed.
        ad.refreshToken = refreshToken != null ? refreshToken : m.refreshToken;
        CommonInfo.setAccountData(app, ad);
        return m;
    }

    MainActivity startToLogin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the view as well as the fragment, because tap reads the keypad buttons from
        // that view.
        waitFor(() -> find(a, "LoginFragment") != null && find(a, "LoginFragment").getView() != null);
        return a;
    }

    /** 섞인 키패드에서 숫자를 찾아 누름 ('x' 는 지우기) */
    static void tap(MainActivity a, String keys) {
        View root = find(a, "LoginFragment").getView();
        // The keypad buttons are shuffled: the tag on each position holds the drawable of the
        // digit it shows, so a digit is pressed by finding the position whose tag equals
        // nums[digit]. The keys must be digits or 'x'; for example, '3' looks up nums[3],
        // R.drawable.num_03, and clicks the one pad tagged with it.
        int[] pads = {R.id.keypad_idx_0, R.id.keypad_idx_1, R.id.keypad_idx_2, R.id.keypad_idx_3, R.id.keypad_idx_4,
                R.id.keypad_idx_5, R.id.keypad_idx_6, R.id.keypad_idx_7, R.id.keypad_idx_8, R.id.keypad_idx_9};
        int[] nums = {R.drawable.num_00, R.drawable.num_01, R.drawable.num_02, R.drawable.num_03, R.drawable.num_04,
                R.drawable.num_05, R.drawable.num_06, R.drawable.num_07, R.drawable.num_08, R.drawable.num_09};
        for (char c : keys.toCharArray()) {
            if (c == 'x') root.findViewById(R.id.keypad_del).performClick();
            else for (int pad : pads)
                if (root.findViewById(pad).getTag().equals(nums[c - '0'])) root.findViewById(pad).performClick();
        }
    }

    @Test
    public void appInfoAtStartStoresUrlsClearsOldCacheAndShowsMain() throws Exception {
        // The server reports a cache date; when it is stored, files under the app's files
        // directory are removed, which old.dat is there to prove.
        sServer.info.cacheDate = 20240101;
        File old = new File(app.getCacheDir().getParentFile(), "files/old.dat");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(a, "MainFragment") != null);

        assertEquals(sServer.info.loginUrl, CommonInfo.getUrlData(app).loginUrl);
        assertEquals(20240101, CommonInfo.getCacheDate(app));
        assertFalse(old.exists());
        WebView web = find(a, "MainFragment").getView().findViewById(R.id.main_webview);
        assertEquals(sServer.info.joinUrl, shadowOf(web).getLastLoadedUrl());   // 계정이 없으면 가입 화면
    }

    @Test
    public void systemCheckPopupEndsTheApp() throws Exception {
        // A system check status of "Y" raises the "dupdate" popup instead of going on; the test
        // sets it back to "N" so later starts are not blocked.
        sServer.info.checkStatus = "Y";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(a, "dupdate") != null);
        ((DialogFragment) find(a, "dupdate")).dismiss();
        idle();
        assertTrue(a.isFinishing());
        sServer.info.checkStatus = "N";
    }

    @Test
    public void newerServerVersionOpensStorePage() throws Exception {
        // A server version above the installed one raises the update popup, and its OK opens the
        // store page for the app's package; the version is set back afterwards.
        sServer.info.appVersion = "9.0.0";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(a, "dupdate") != null && find(a, "dupdate").getView() != null);
        find(a, "dupdate").getView().findViewById(R.id.popup_ok).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.elvezo.hi.gngcare", store.getDataString());
        sServer.info.appVersion = "1.0.0";
    }

    @Test
    public void pinLoginStoresTokensAndLoadsWidgetInfo() throws Exception {
        GngServer.Member m = member(null);
        MainActivity a = startToLogin();
        // Traced: 1, then 9, delete removes the 9, then 2 to 6 give "123456", the member's PIN,
        // which is sent as soon as the sixth digit is in.
        tap(a, "19x234567");                                  // a seventh tap right after the sixth is not sent
        // The widget data is written last in the login chain, so its presence means that the
        // tokens are stored and the widget call has answered.
        waitFor(() -> CommonInfo.getWidgetData(app) != null);

        assertEquals(m.sessionToken, CommonInfo.SESSION_TOKEN);
        assertEquals(m.refreshToken, CommonInfo.getAccountData(app).refreshToken);
        // The value comes from the 60.5 weight added in member(), with "kg" appended.
        assertEquals("60.5kg", CommonInfo.getWidgetData(app).momWeight);
        assertNull(find(a, "LoginFragment"));
    }

    @Test
    public void wrongPinCountsFailuresThenLocksToJoinPage() throws Exception {
        GngServer.Member m = member(null);
        MainActivity a = startToLogin();
        TextView error = find(a, "LoginFragment").getView().findViewById(R.id.login_error_message);
        tap(a, "000000");
        waitFor(() -> error.getText().length() > 0);
        // The first wrong PIN shows a failure count of 1 under the keypad.
        assertEquals(app.getString(R.string.login_error_message, "1"), error.getText().toString());

        // One failure short of the server's limit, so the next wrong PIN locks the account and the
        // server answers with an error popup instead of a count.
        m.failCount = GngServer.MAX_FAIL - 1;
        tap(a, "000000");
        waitFor(() -> find(a, "derr") != null && find(a, "derr").getView() != null);
        find(a, "derr").getView().findViewById(R.id.popup_ok).performClick();
        idle();

        // Confirming the lock popup clears the stored account, so the main page falls back to the
        // join URL.
        assertNull(CommonInfo.getAccountData(app).uniqueId);
        WebView web = find(a, "MainFragment").getView().findViewById(R.id.main_webview);
        assertEquals(sServer.info.joinUrl, shadowOf(web).getLastLoadedUrl());
    }

    /** 생체 인증을 켜고 저장된 토큰으로 로그인 화면을 열어 인증 성공까지 진행 */
    void biometricLogin(String storedToken) throws Exception {
        CommonInfo.setEnableBiometric(app, true);
        // The token is stored Base64-encoded from its raw bytes, in the form the app reads back
        // for a biometric login.
        CommonInfo.setSecServerToken(app, Base64.encodeToString(storedToken.getBytes(), Base64.NO_WRAP));
        ShadowBiometricManager bio = Shadow.extract(app.getSystemService(BiometricManager.class));
        // The shadow manager must report a strong biometric sensor, or the login screen shows no
        // prompt.
        bio.setCanAuthenticate(true);
        bio.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        startToLogin();
        waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitFor(() -> CommonInfo.getWidgetData(app) != null);
    }

    @Test
    public void biometricLoginUsesTheStoredToken() throws Exception {
        GngServer.Member m = member(null);
        m.sessionToken = "S-1";
        m.sessionExpires = Long.MAX_VALUE;
        biometricLogin("S-1");
        // The server issues a new session on login, so the stored "S-1" is replaced by the
        // member's current token.
        assertNotEquals("S-1", CommonInfo.SESSION_TOKEN);
        assertEquals(m.sessionToken, CommonInfo.SESSION_TOKEN);
    }

    @Test
    public void biometricKeyCiphersDecryptWhatTheyEncrypted() throws Exception {
        Cipher enc = CommonInfo.getCipherForEncrypt("gngc_bio");
        byte[] sealed = enc.doFinal("S-1".getBytes());
        // The decrypt cipher needs the IV that the encrypt cipher chose; with the same "gngc_bio"
        // key, "S-1" comes back unchanged.
        Cipher dec = CommonInfo.getCipherForDecrypt("gngc_bio", enc.getIV());   // 같은 키, 같은 IV
        assertEquals("S-1", new String(dec.doFinal(sealed)));
    }

    @Test
    public void unknownTokenAtLoginIsRefreshedThenLoginRunsAgain() throws Exception {
        GngServer.Member m = member(null);
        String oldRefresh = m.refreshToken;
        // The server does not know this session, so the app refreshes with the member's refresh
        // token and then logs in again; the server rotates the refresh token on the way.
        biometricLogin("S-unknown");                        // RSCODE 1
        assertEquals(m.sessionToken, CommonInfo.SESSION_TOKEN);
        assertNotEquals(oldRefresh, CommonInfo.getAccountData(app).refreshToken);
        assertEquals(m.refreshToken, CommonInfo.getAccountData(app).refreshToken);
    }

    @Test
    public void expiredOrUnknownTokenIsRefreshedAndTheCallRunsAgain() throws Exception {
        GngServer.Member m = member(null);
        MainActivity a = startToLogin();
        m.sessionToken = CommonInfo.SESSION_TOKEN = "S-old";
        m.sessionExpires = 0;                                 // 만료 (StateCode 4)
        // The push update is rejected as expired, and the app refreshes the session and sends the
        // update again; pushToken reaches "push-1" only through that second call.
        a.requestPushTokenUpdate("push-1");
        waitFor(() -> "push-1".equals(m.pushToken));

        assertEquals(m.sessionToken, CommonInfo.SESSION_TOKEN);
        assertNotEquals("S-old", m.sessionToken);
        assertEquals(m.refreshToken, CommonInfo.getAccountData(app).refreshToken);
    }
}
