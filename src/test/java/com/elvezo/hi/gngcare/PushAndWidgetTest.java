/*
 * Covers push messages, home-screen widgets and the web links they open, with MainActivity running
 * against GngServer. Before each test the permission guide is marked as seen and a member is added
 * whose child date is 100 days away. start builds the activity and waits for MainFragment. signUp
 * plays the web page's sign-up callback and waits until widget data is stored. PostingWebView is
 * the WebView shadow, so the last POST's URL and body can be compared with the expected link and
 * session. Notifications and widget views are read through Robolectric shadows.
 */
package com.elvezo.hi.gngcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.common.Const;
import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.main.LoginFragment;
import com.elvezo.hi.gngcare.ui.main.MainFragment;
import com.elvezo.hi.gngcare.ui.main.MainWebJs;
import com.elvezo.hi.gngcare.ui.widget.GngWidgetProvider2x;
import com.elvezo.hi.gngcare.ui.widget.GngWidgetProvider4x;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Installs the POST-recording shadow for every WebView created in this test class.
 */
@Config(shadows = PushAndWidgetTest.PostingWebView.class)
public class PushAndWidgetTest extends AppTest {
    private static final String CI = "ci-push";
    private Application mApp;
    private GngServer.Member mMember;
    private ActivityController<MainActivity> mController;

    /** ShadowWebView records loadUrl but not postUrl: this one records the last POST too. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Hold the last POST; they stay null until postUrl is first called.
         */
        String postedUrl, postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // Decoded with the platform default charset.
            postedData = new String(postData);
        }
    }

    @Before
    public void addMember() {
        mApp = RuntimeEnvironment.getApplication();
        // Marks the permission guide as seen, so the app does not stop on it before the main
        // screen.
        CommonInfo.setPermissionGuide(mApp, true);
        mMember = sServer.addMember(CI, "135790");
        // A child date 100 days ahead is what the widgets later show as D-100.
        mMember.chlDate = day(100);
    }

    @Test
    public void newPushTokenIsStoredAndSentAfterRefreshingAnExpiredSession() {
        signUp(start(null));
        String oldSession = CommonInfo.SESSION_TOKEN;
        // With the session expired on the server, the token upload started by onNewToken first has
        // to refresh the session.
        sServer.expireSession(CI);

        Robolectric.setupService(GngMessagingService.class).onNewToken("fcm-token-1");
        waitFor(() -> "fcm-token-1".equals(mMember.pushToken));

        assertEquals("fcm-token-1", CommonInfo.getMessagingToken(mApp));
        assertEquals("AOS", mMember.osType);
        // The app now holds the fresh session the server issued during the refresh, not the
        // expired one.
        assertNotEquals(oldSession, CommonInfo.SESSION_TOKEN);
        assertEquals(mMember.sessionToken, CommonInfo.SESSION_TOKEN);
    }

    @Test
    public void pushMessagePostsNotificationForListedTypesOnly() {
        GngMessagingService service = Robolectric.setupService(GngMessagingService.class);
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);

        // Push messages are pipe-separated as type, info serial, title and body; the type is also
        // the notification id, here 20.
        service.onMessageReceived(push("20|7|이번 주 소식|아기가 자랐어요"));
        Notification n = shadowOf(nm).getNotification(20);
        assertEquals("이번 주 소식", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("아기가 자랐어요", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Const.ACTION_GOTO_URL, open.getAction());
        assertEquals(20, open.getIntExtra(Const.EXTRA_PUSH_TYPE, 0));
        assertEquals("7", open.getStringExtra(Const.EXTRA_INFO_SN));
        service.onMessageReceived(push("20|8|다음 주 소식|아기가 더 자랐어요"));   // the same type again opens its own
        open = shadowOf(shadowOf(nm).getNotification(20).contentIntent).getSavedIntent();
        // The replacing notification carries the new serial 8, so its intent was not reused from
        // the first one.
        assertEquals("8", open.getStringExtra(Const.EXTRA_INFO_SN));

        // 소리와 진동을 끈 경우: 알림은 조용히 표시된다 (소리/진동은 SDK 26 이상에서 알림 채널이 정한다)
        GngApplication.getSettings().setAppPushModeSound(false);
        GngApplication.getSettings().setAppPushModeVibration(false);
        service.onMessageReceived(push("13|0|체중 기록|오늘 체중을 기록하세요"));
        n = shadowOf(nm).getNotification(13);
        assertEquals("체중 기록", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("오늘 체중을 기록하세요", n.extras.getString(Notification.EXTRA_TEXT));
        open = shadowOf(n.contentIntent).getSavedIntent();
        // Type 13 opens the app without the go-to-URL action that type 20 uses.
        assertNull(open.getAction());
        assertEquals(13, open.getIntExtra(Const.EXTRA_PUSH_TYPE, 0));

        // Type 5 is not a listed type, so only the notifications for 20 and 13 remain.
        service.onMessageReceived(push("5|0|기타|표시하지 않음"));
        assertEquals(2, shadowOf(nm).size());
    }

    @Test
    public void widgetButtonOrPushOpensItsLinkWithTheSession() {
        AccountData account = new AccountData();                  // 이전에 가입한 회원, 세션 없음
        account.uniqueId = CI;
        account.refreshToken = mMember.refreshToken;
        CommonInfo.setAccountData(mApp, account);
        // The widget's weight action starts the app, and with a stored account but no session the
        // login fragment comes up first.
        MainActivity activity = start(new Intent(GngWidgetProvider4x.ACTION_WIDGET_CALL_TYPE_1)
                .setClass(mApp, MainActivity.class));
        View login = activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()).requireView();
        // Types the member's PIN: for each digit it checks all ten keypad keys and clicks the one
        // whose tag is the num_0 drawable id for that digit. A key is found by its tag rather than
        // by its position.
        for (char digit : mMember.pin.toCharArray())
            for (int i = 0; i <= 9; i++) {
                View key = login.findViewById(id("keypad_idx_" + i, "id"));
                if (key.getTag().equals(id("num_0" + digit, "drawable"))) key.performClick();
            }
        // Takes the shadow of the main WebView to read what the app posted.
        PostingWebView web = Shadow.extract(find(activity).requireView().findViewById(R.id.main_webview));
        waitFor(() -> web.postedUrl != null);
        assertEquals(Const.WEB_HOST + Const.WIDGET_LINK_11, web.postedUrl);
        // The widget link is posted as form data with the member CI and the session received at
        // login.
        assertEquals("MBER_CI=" + CI + "&SESSION_TOKEN=" + mMember.sessionToken, web.postedData);
        waitFor(() -> CommonInfo.getWidgetData(mApp) != null);   // 로그인 후 위젯 정보도 저장된다

        // A push tap reaches the running activity as a new intent; type 20 with serial 7 posts the
        // PUSH_LINK_20_P link filled in with that serial.
        mController.newIntent(new Intent(mApp, MainActivity.class)
                .putExtra(Const.EXTRA_PUSH_TYPE, 20).putExtra(Const.EXTRA_INFO_SN, "7"));
        idle();
        assertEquals(Const.WEB_HOST + String.format(Const.PUSH_LINK_20_P, "7"), web.postedUrl);

        // The contents button's action posts WIDGET_LINK_21.
        mController.newIntent(new Intent(GngWidgetProvider4x.ACTION_WIDGET_CALL_TYPE_3));
        idle();
        assertEquals(Const.WEB_HOST + Const.WIDGET_LINK_21, web.postedUrl);
    }

    @Test
    public void widgetsShowWidgetInfoAfterSignUpAndOnPageUpdate() {
        // Creates one widget for each provider; an update broadcast before sign-up shows the
        // no-data state.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        int w2 = widgets.createWidget(GngWidgetProvider2x.class, R.layout.widget_2x);
        int w4 = widgets.createWidget(GngWidgetProvider4x.class, R.layout.widget_4x);
        MainActivity activity = start(null);
        mApp.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(mApp, GngWidgetProvider2x.class));
        idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(w2).findViewById(R.id.widget_state1_nodata).getVisibility());

        // The server reports this weight after sign-up, and the widgets show it with one decimal
        // place and kg.
        mMember.weights.add(62.5);
        MainFragment main = signUp(activity);
        // Waits on the 4x widget, then expects both widgets to show the same D-day and weight.
        waitFor(() -> text(widgets.getViewFor(w4), R.id.widget_state1_weight_text).equals("62.5kg"));
        for (int w : new int[]{w2, w4}) {
            View v = widgets.getViewFor(w);
            assertEquals(View.GONE, v.findViewById(R.id.widget_state1_nodata).getVisibility());
            assertEquals("D-100", text(v, R.id.widget_state1_dday_text));
            assertEquals("62.5kg", text(v, R.id.widget_state1_weight_text));
        }
        // Clicking widget views starts activities: the 4x buttons carry action intents, while the
        // 2x layout opens MainActivity by class.
        assertEquals(GngWidgetProvider4x.ACTION_WIDGET_CALL_TYPE_1, clicked(widgets.getViewFor(w4), R.id.widget_measure_weight).getAction());
        assertEquals(GngWidgetProvider4x.ACTION_WIDGET_CALL_TYPE_3, clicked(widgets.getViewFor(w4), R.id.widget_view_contents).getAction());
        assertEquals(MainActivity.class.getName(), clicked(widgets.getViewFor(w2), R.id.widget_state1_layout).getComponent().getClassName());

        // Makes the member one with a born child and one growth record, so the page's widget-info
        // update switches the widgets to the growth state.
        mMember.birthChlYn = "Y";
        mMember.chlSns.add("1");
        GngServer.Growth g = new GngServer.Growth();
        g.height = 80;
        g.weight = 10.4;
        mMember.growth.put("1", List.of(g));
        new MainWebJs(main).onUpdatedWidgetInfo();
        waitFor(() -> widgets.getViewFor(w2).findViewById(R.id.widget_state2_layout).getVisibility() == View.VISIBLE);
        for (int w : new int[]{w2, w4}) {
            View v = widgets.getViewFor(w);
            assertEquals(View.GONE, v.findViewById(R.id.widget_state1_layout).getVisibility());
            assertEquals("80.0cm", text(v, R.id.widget_state2_height_text1));
            // With a single growth record, both height and weight show 100%.
            assertEquals("100%", text(v, R.id.widget_state2_height_text2));
            assertEquals("10.4kg", text(v, R.id.widget_state2_weight_text1));
            assertEquals("100%", text(v, R.id.widget_state2_weight_text2));
        }
        // In the growth state the measure button's action changes to type 2.
        assertEquals(GngWidgetProvider4x.ACTION_WIDGET_CALL_TYPE_2, clicked(widgets.getViewFor(w4), R.id.widget_measure_weight).getAction());
    }

    @Test
    public void pushLinkUrlAndWidgetDDayRules() {
        // Type 1 needs no serial; type 21 puts the given months into CHLDRN_LIFYEA_MM; types 22
        // and 24 format the serial into their patterns; types 13 and 23 have no link.
        assertEquals(Const.WEB_HOST + Const.PUSH_LINK_01, CommonInfo.getPushLinkUrl(1, ""));
        assertEquals(Const.WEB_HOST + "/Home/Contents?TYPE=p2&BIRTH_CHL_YN=N&MBER_GRAD=20&CHLDRN_LIFYEA_MM=5",
                CommonInfo.getPushLinkUrl(21, "5"));
        assertEquals(Const.WEB_HOST + String.format(Const.PUSH_LINK_22_P, "9"), CommonInfo.getPushLinkUrl(22, "9"));
        assertEquals(Const.WEB_HOST + String.format(Const.PUSH_LINK_24_P, "9"), CommonInfo.getPushLinkUrl(24, "9"));
        assertEquals(Const.WEB_HOST + Const.PUSH_LINK_31, CommonInfo.getPushLinkUrl(31, ""));
        assertNull(CommonInfo.getPushLinkUrl(13, ""));
        assertNull(CommonInfo.getPushLinkUrl(23, "9"));

        // D-day counts the days up to a yyyyMMdd date; today, a past date, a malformed string and
        // null all give 0.
        assertEquals(30, CommonInfo.getWidgetDDay(day(30)));
        assertEquals(0, CommonInfo.getWidgetDDay(day(0)));
        assertEquals(0, CommonInfo.getWidgetDDay(day(-3)));
        assertEquals(0, CommonInfo.getWidgetDDay("2024-13"));
        assertEquals(0, CommonInfo.getWidgetDDay(null));
    }

    /**
     * Keeps the controller so later steps can deliver new intents to the same activity.
     */
    private MainActivity start(Intent intent) {
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitFor(() -> find(mController.get()) != null);
        return mController.get();
    }

    /** 웹 페이지의 가입 완료(gngapp.onSignUp): 서버가 만든 세션을 앱에 넘긴다. */
    private MainFragment signUp(MainActivity activity) {
        // Each call makes a new token valid for one hour, so every sign-up hands the app a session
        // the server accepts.
        mMember.sessionToken = "web-session-" + System.nanoTime();
        mMember.sessionExpires = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1);
        MainFragment main = find(activity);
        new MainWebJs(main).onSignUp(mMember.sessionToken, mMember.refreshToken, CI);
        waitFor(() -> CommonInfo.getWidgetData(mApp) != null);   // 가입 후 위젯 정보 요청이 끝날 때까지
        return main;
    }

    private static MainFragment find(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
    }

    private Intent clicked(View widget, int id) {
        widget.findViewById(id).performClick();
        // Clicking a widget view starts an activity, whose intent is read from the application
        // shadow.
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * Looks up a resource id by name, for keypad ids and digit drawables whose names are built at
     * run time.
     */
    private int id(String name, String type) {
        return mApp.getResources().getIdentifier(name, type, mApp.getPackageName());
    }

    private static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    private static RemoteMessage push(String message) {
        Bundle b = new Bundle();
        b.putString("message", message);
        return new RemoteMessage(b);
    }

    /**
     * Formats now plus the given number of days as yyyyMMdd, so day(100) is the date 100 days from
     * now and day(-3) is three days ago.
     */
    private static String day(int fromToday) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(fromToday)));
    }
}
