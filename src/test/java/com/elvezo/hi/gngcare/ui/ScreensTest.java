/*
 * Drives MainActivity's screens under Robolectric against the GngServer stub: back-button
 * navigation, the mother's weight ruler, the child growth form, and the calls the web page makes
 * through MainWebJs. Tests start the activity through startAtMain, which sets mActivity, and
 * waitForMain, which sets mWebView and wraps the WebView's provider so that posted URLs are
 * recorded in mPosted. After that, page() runs a bridge method on a separate thread, as a loaded
 * page would, and then idles the main looper so the fragments and JavaScript it triggers can be
 * asserted. Screens are found by their class's simple name, which the activity uses as the
 * fragment tag.
 */
package com.elvezo.hi.gngcare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvezo.hi.gngcare.GngApplication;
import com.elvezo.hi.gngcare.AppTest;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.AccountData;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.ui.common.ObservableHorizontalScrollView;
import com.elvezo.hi.gngcare.ui.common.ScrollingWeightPicker;
import com.elvezo.hi.gngcare.ui.common.WeightViewHelper;
import com.elvezo.hi.gngcare.ui.intro.PermissionGuideFragment;
import com.elvezo.hi.gngcare.ui.main.ChildWeightInfoFragment;
import com.elvezo.hi.gngcare.ui.main.LoginFragment;
import com.elvezo.hi.gngcare.ui.main.MainFragment;
import com.elvezo.hi.gngcare.ui.main.MainWebJs;
import com.elvezo.hi.gngcare.ui.main.WeightInfoFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoResult1DialogFragment;
import com.elvezo.hi.gngcare.ui.popup.WeightInfoResult2DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The screens through MainActivity: navigation, both weight screens, and the web page's bridge. */
public class ScreensTest extends AppTest {
    /**
     * Set by navigation or startAtMain and read by find, dialog and the intent checks.
     */
    private MainActivity mActivity;
    /**
     * The main screen's WebView, set in waitForMain; page() and the JavaScript and URL assertions
     * depend on it.
     */
    private WebView mWebView;
    /**
     * URLs that the app passed to postUrl, in call order.
     */
    private final List<String> mPosted = new ArrayList<>();

    @Test
    public void navigation() throws Exception {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permission guide flag is not set in this test, so startup stops at the guide until
        // its OK is clicked.
        idleFor(500);
        find(PermissionGuideFragment.class).requireView().findViewById(R.id.permission_ok).performClick();
        MainFragment main = waitForMain();
        // No account is stored yet, so the main page loads the join URL.
        assertEquals(sServer.info.joinUrl, shadowOf(mWebView).getLastLoadedUrl());

        // back: the page's history first, then the twice-to-exit toast
        shadowOf(mWebView).pushEntryToHistory(sServer.info.joinUrl);
        shadowOf(mWebView).pushEntryToHistory(sServer.info.joinUrl + "/2");
        mActivity.onBackPressed();
        // With two history entries the page can go back, and the back press goes to the page
        // rather than the activity.
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        // With one entry left the page can't go back, so this press shows the exit toast without
        // finishing.
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.back_button_toast_for_app_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        // Waits out the twice-to-exit window, so that the later back presses start counting
        // afresh.
        idleFor(2000);

        signUp(member("NAV", "N"));
        openMotherWeight();
        mActivity.onBackPressed();
        // Back on the weight screen pops it and leaves MainFragment resumed underneath.
        idle();
        assertNull(find(WeightInfoFragment.class));
        assertTrue(main.isResumed());

        // the app bar's close button hands RESULT_CANCELED to MainFragment, which tells the page
        clickClose(openMotherWeight());
        // The mother's screen has no child number, so "null" is passed; false marks a close
        // without saving.
        assertEquals("javascript:closedMemberWeight(\"MOM\", \"null\", false)", shadowOf(mWebView).getLastEvaluatedJavascript());
        page(js -> js.doMemberWeight("CHL", "C1"));
        clickClose(find(ChildWeightInfoFragment.class));
        assertEquals("javascript:closedMemberWeight(\"CHL\", \"C1\", false)", shadowOf(mWebView).getLastEvaluatedJavascript());
        assertNull(find(ChildWeightInfoFragment.class));

        // the PIN screen over main: back twice leaves the app
        page(MainWebJs::doSimpleLogin);
        assertTrue(find(LoginFragment.class).isResumed());
        // The PIN screen is put over main, which stays added rather than being replaced.
        assertTrue(main.isAdded());
        ShadowToast.reset();
        mActivity.onBackPressed();
        assertEquals(mActivity.getString(R.string.back_button_toast_for_app_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(find(LoginFragment.class).isResumed());
        mActivity.onBackPressed();
        // The second press within the window finishes the activity even from the PIN screen.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void motherWeightByHand() throws Exception {
        startAtMain();
        GngServer.Member m = signUp(member("MOM", "N"));
        WeightInfoFragment screen = openMotherWeight();
        assertEquals(mActivity.getString(R.string.weight_info_desc, "김하나"),
                ((TextView) screen.requireView().findViewById(R.id.weight_info_desc)).getText().toString());
        // Save stays disabled until the ruler has given a weight.
        assertFalse(screen.requireView().findViewById(R.id.weight_info_save).isEnabled());   // no weight picked yet

        // 62.5kg: within the week's recommended range -> result popup 2
        pickAndSave(screen, 62, "5");
        waitFor(() -> dialog("dwrm") != null);
        assertTrue(dialog("dwrm") instanceof WeightInfoResult2DialogFragment);
        assertEquals(62.5, m.weights.get(0), 0.0);
        assertEquals("U", m.weightRegTypes.get(0));
        // The measure button only closes popup 2; the weight screen stays open for the next entry.
        dialog("dwrm").requireView().findViewById(R.id.weight_info_result2_popup_measure).performClick();
        idle();
        assertNull(dialog("dwrm"));

        // 70.0kg: above it -> result popup 1, whose OK closes the screen with RESULT_OK
        pickAndSave(screen, 70, "0");
        waitFor(() -> dialog("dwrm") != null);
        assertTrue(dialog("dwrm") instanceof WeightInfoResult1DialogFragment);
        assertEquals(70.0, m.weights.get(1), 0.0);
        dialog("dwrm").requireView().findViewById(R.id.popup_ok).performClick();
        idle();
        assertNull(find(WeightInfoFragment.class));
        // OK on popup 1 closes the screen with RESULT_OK, which MainFragment passes to the page as
        // true.
        assertEquals("javascript:closedMemberWeight(\"MOM\", \"null\", true)", shadowOf(mWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void childGrowthByHand() throws Exception {
        startAtMain();
        // "Y" stores a birth date in the past, so the child screen shows the growth form.
        GngServer.Member m = signUp(member("CHL", "Y"));
        page(js -> js.doMemberWeight("CHL", "C1"));
        ChildWeightInfoFragment screen = find(ChildWeightInfoFragment.class);
        View v = screen.requireView();
        EditText weight = v.findViewById(R.id.child_weight_info_item1_edit);
        EditText height = v.findViewById(R.id.child_weight_info_item2_edit);
        EditText head = v.findViewById(R.id.child_weight_info_item3_edit);
        View button = v.findViewById(R.id.child_weight_info_button);
        assertFalse(button.isEnabled());

        // The fields keep at most two decimals and three whole digits, and refuse a leading zero,
        // so "0" leaves the head field empty.
        assertEquals("3.45", type(weight, "3.456"));
        assertEquals("512", type(height, "5123"));
        assertEquals("", type(head, "0"));
        // The button is enabled once any of the three fields has text, and disabled again when all
        // three are empty.
        assertTrue(button.isEnabled());
        weight.setText("");
        height.setText("");
        assertFalse(button.isEnabled());

        // each partial entry asks its own question; "no" sends nothing
        int[] messages = {R.string.child_weight_info_save_confirm_message_1, R.string.child_weight_info_save_confirm_message_2,
                R.string.child_weight_info_save_confirm_message_3, R.string.child_weight_info_save_confirm_message_4,
                R.string.child_weight_info_save_confirm_message_5, R.string.child_weight_info_save_confirm_message_6};
        // The bits of sum choose the filled fields: 1 weight, 2 height, 4 head. For example, sum 5
        // fills weight and head and expects message 5. Six of the seven non-empty combinations are
        // covered; all three fields together are saved without a question, as the last part of the
        // test shows.
        for (int sum = 1; sum <= 6; sum++) {
            weight.setText((sum & 1) != 0 ? "3.5" : "");
            height.setText((sum & 2) != 0 ? "51" : "");
            head.setText((sum & 4) != 0 ? "34.2" : "");
            assertTrue(button.isEnabled());
            button.performClick();
            idle();
            // The confirmation is a child fragment of the screen tagged "dinfo", not an
            // activity-level dialog.
            Fragment ask = screen.getChildFragmentManager().findFragmentByTag("dinfo");
            TextView message = ask.requireView().findViewById(R.id.popup_message);
            assertEquals(mActivity.getString(messages[sum - 1]), message.getText().toString());
            ask.requireView().findViewById(R.id.popup_cancel).performClick();
            idle();
        }
        // Cancelling each question sends nothing, so the server holds no growth records for C1.
        assertNull(m.growth.get("C1"));

        // "yes" to a weight-only entry stores the weight alone
        weight.setText("11.45");
        height.setText("");
        head.setText("");
        button.performClick();
        idle();
        screen.getChildFragmentManager().findFragmentByTag("dinfo").requireView().findViewById(R.id.popup_ok).performClick();
        waitFor(() -> find(ChildWeightInfoFragment.class) == null);
        GngServer.Growth partial = m.growth.get("C1").get(0);
        assertEquals(11.45, partial.weight, 0.0);
        // Fields left empty are stored by the server as 0.0.
        assertEquals(0.0, partial.height, 0.0);
        assertEquals(0.0, partial.headCm, 0.0);

        // all three go at once, and the screen closes handing EXTRA_CHL_SN back
        page(js -> js.doMemberWeight("CHL", "C1"));
        v = find(ChildWeightInfoFragment.class).requireView();
        // The screen opens with empty fields, so its button starts disabled again.
        assertFalse(v.findViewById(R.id.child_weight_info_button).isEnabled());
        ((EditText) v.findViewById(R.id.child_weight_info_item1_edit)).setText("3.5");
        ((EditText) v.findViewById(R.id.child_weight_info_item2_edit)).setText("51");
        ((EditText) v.findViewById(R.id.child_weight_info_item3_edit)).setText("34.2");
        // With all three fields filled no question is asked, so the click saves straight away and
        // closes the screen.
        v.findViewById(R.id.child_weight_info_button).performClick();
        waitFor(() -> find(ChildWeightInfoFragment.class) == null);
        GngServer.Growth g = m.growth.get("C1").get(1);
        assertEquals("U", g.regType);
        assertEquals(3.5, g.weight, 0.0);
        assertEquals(51.0, g.height, 0.0);
        assertEquals(34.2, g.headCm, 0.0);
        assertEquals("javascript:closedMemberWeight(\"CHL\", \"C1\", true)", shadowOf(mWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void webPageBridge() throws Exception {
        startAtMain();
        GngServer.Member m = signUp(member("WEB", "N"));
        AccountData account = CommonInfo.getAccountData(mActivity);
        assertEquals("WEB", account.uniqueId);
        assertEquals(m.refreshToken, account.refreshToken);
        assertEquals(m.sessionToken, CommonInfo.SESSION_TOKEN);
        // After sign-up the app posts to the login URL first, which the provider proxy recorded.
        assertEquals(sServer.info.loginUrl, mPosted.get(0));

        // The CI "OTHER" does not match the stored account, so the new tokens are ignored and the
        // refresh token stays the same.
        page(js -> js.onChangedSessionToken("S-other", "R-other", "OTHER"));
        assertEquals(m.refreshToken, CommonInfo.getAccountData(mActivity).refreshToken);
        m.sessionToken = "S-new";   // the server renewed the session for the page
        m.refreshToken = "R-new";
        // With the matching CI, both the refresh token and the session are replaced.
        page(js -> js.onChangedSessionToken("S-new", "R-new", "WEB"));
        assertEquals("R-new", CommonInfo.getAccountData(mActivity).refreshToken);
        assertEquals("S-new", CommonInfo.SESSION_TOKEN);

        page(js -> js.setPushSound(false));
        page(js -> js.setPushVibration(true));
        assertFalse(GngApplication.getSettings().getAppPushModeSound());
        assertTrue(GngApplication.getSettings().getAppPushModeVibration());

        page(MainWebJs::getAppVersion);
        assertEquals("javascript:resultGetAppVersion(\"" + CommonInfo.getAppVersion(mActivity) + "\")",
                shadowOf(mWebView).getLastEvaluatedJavascript());
        ShadowBiometricManager biometrics = Shadow.extract(mActivity.getSystemService(BiometricManager.class));
        // Without biometrics the request is answered false at once, without a prompt.
        biometrics.setCanAuthenticate(false);   // a phone without biometrics
        page(js -> js.doBiometrics("T1"));
        assertEquals("javascript:resultDoBiometrics(\"T1\", false)", shadowOf(mWebView).getLastEvaluatedJavascript());
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        for (String tid : new String[]{"T2", "T3"}) {             // each request is answered with its own id
            page(js -> js.doBiometrics(tid));
            waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
            // One unrecognised finger must not answer the page with false; the prompt stays open
            // for another try.
            ShadowBiometricPrompt.failCurrentSessionOnce();      // one unrecognised finger: the prompt stays open
            idle();                                              // the prompt calls back on the main thread, the app on its executor
            Thread.sleep(200);
            idle();
            assertNotEquals("javascript:resultDoBiometrics(\"" + tid + "\", false)", shadowOf(mWebView).getLastEvaluatedJavascript());
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            // Each success is answered with the id of the request that opened the prompt.
            waitFor(() -> ("javascript:resultDoBiometrics(\"" + tid + "\", true)").equals(shadowOf(mWebView).getLastEvaluatedJavascript()));
        }
        // A successful biometric request turns the app's biometric setting on.
        assertTrue(CommonInfo.getEnableBiometric(mActivity));

        page(js -> js.doShare("제목", "내용"));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the content followed by the title, with a space between.
        assertEquals("내용 제목", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        page(js -> js.doShareSMS("제목", "내용"));
        assertEquals("내용 제목", shadowOf(mActivity).getNextStartedActivity().getStringExtra("sms_body"));
        page(js -> js.doShareInstagram("제목", "내용"));
        assertEquals("com.instagram.android", shadowOf(mActivity).getNextStartedActivity().getPackage());
        page(js -> js.doShareKakao("제목", "내용"));
        assertEquals("com.kakao.talk", shadowOf(mActivity).getNextStartedActivity().getPackage());
        // With activity checking on, starting an intent that no installed app resolves throws;
        // these two share calls must cope without breaking the bridge call.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // a phone without these apps
        page(js -> js.doShareInstagram("제목", "내용"));
        page(js -> js.doShareKakao("제목", "내용"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        page(MainWebJs::doGotoAppPermission);
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:" + mActivity.getPackageName(), settings.getDataString());

        assertTrue(openMotherWeight().isResumed());
        mActivity.onBackPressed();
        page(js -> js.doMemberWeight("CHL", "C1"));
        assertTrue(find(ChildWeightInfoFragment.class).isResumed());
        mActivity.onBackPressed();
        page(MainWebJs::doSimpleLogin);
        assertTrue(find(LoginFragment.class).isResumed());
        // Pops the PIN screen directly, because back on that screen would start the exit toast.
        mActivity.getSupportFragmentManager().popBackStackImmediate();

        mWebView.loadUrl(sServer.info.loginUrl);   // where the posted login URL left the page
        page(MainWebJs::doLogout);
        // Logout clears the stored account and session and sends the page back to the join URL.
        assertNull(CommonInfo.getAccountData(mActivity).uniqueId);
        assertNull(CommonInfo.SESSION_TOKEN);
        assertEquals(sServer.info.joinUrl, shadowOf(mWebView).getLastLoadedUrl());
        // Signs the same member up again, so there is an account for the delete call to remove.
        signUp(m);
        mWebView.loadUrl(sServer.info.loginUrl);
        page(MainWebJs::doDeleteAccount);
        // Deleting the account also clears the stored refresh token.
        assertNull(CommonInfo.getAccountData(mActivity).refreshToken);
        assertEquals(sServer.info.joinUrl, shadowOf(mWebView).getLastLoadedUrl());
    }

    @Test
    public void pickerValueAndScrollPosition() throws Exception {
        startAtMain();
        signUp(member("PICK", "N"));
        ScrollingWeightPicker picker = openMotherWeight().requireView().findViewById(R.id.weight_info_weight_picker);
        ObservableHorizontalScrollView sv = picker.getScrollView();
        int line = (int) (sv.getWidth() * picker.getViewMultipleSize());  // the ruler: 0..180kg over width * 7
        assertTrue(sv.getWidth() > 0);

        // Positions are proportional along the line: with a line of 1800 px, 60 kg sits at 600 and
        // 180 kg at 1800.
        WeightViewHelper.scrollByValue(sv, 60, 180, 0, picker.getViewMultipleSize());
        assertEquals(Math.round(60f * line / 180), sv.getScrollX());
        WeightViewHelper.scrollByValue(sv, 180, 180, 0, picker.getViewMultipleSize());
        assertEquals(line, sv.getScrollX());

        sv.scrollTo(Math.round(60.4f * line / 180), 0);
        // 60.4 kg worth of scroll rounds to the nearer mark, 60; 60.6 rounds to 61.
        assertEquals(60, WeightViewHelper.getValueAndScrollItemToCenter(sv, sv.getScrollX(), 0, 180, 0, picker.getViewMultipleSize()));
        frames(sv);
        // The picker smooth-scrolls to the centre of the chosen mark, which needs frames to
        // finish.
        assertEquals(Math.round(60f * line / 180), sv.getScrollX());   // settled on the mark
        sv.scrollTo(Math.round(60.6f * line / 180), 0);
        assertEquals(61, WeightViewHelper.getValueAndScrollItemToCenter(sv, sv.getScrollX(), 0, 180, 0, picker.getViewMultipleSize()));

        picker.setValue(75);
        frames(sv);
        // setValue scrolls the ruler to the value's mark, as dragging does.
        assertEquals(Math.round(75f * line / 180), sv.getScrollX());
    }

    @Test
    public void checkInputTextRules() throws Exception {
        startAtMain();
        signUp(member("FMT", "Y"));
        page(js -> js.doMemberWeight("CHL", "C1"));
        // The rules are checked on the height field; type() clears it before each case, so the
        // cases don't depend on each other.
        EditText input = find(ChildWeightInfoFragment.class).requireView().findViewById(R.id.child_weight_info_item2_edit);
        assertEquals("", type(input, "0"));          // no leading zero
        assertEquals("", type(input, "."));          // no leading dot
        assertEquals("123", type(input, "1234"));    // three digits before the dot
        assertEquals("123.", type(input, "123."));
        assertEquals("12.34", type(input, "12.345")); // two decimals
        assertEquals("5.5", type(input, "5.5"));
        assertEquals("7", type(input, "07"));         // a leading 0 is refused as typed
    }

    // -- helpers --

    /** Types the text key by key into a cleared field and returns what the field keeps. */
    private static String type(EditText field, String text) {
        // Starts empty, so each call reports only this text.
        field.setText("");
        for (char c : text.toCharArray()) {
            // Appending one character at a time runs the field's input rules per keystroke: a
            // refused key leaves the text as it was and the next key is tried on what remains, so
            // "07" gives "7".
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    /** Drags the ruler to the kilograms, lifts the finger, types the decimals and saves. */
    private void pickAndSave(WeightInfoFragment screen, int kg, String decimals) {
        View v = screen.requireView();
        ScrollingWeightPicker picker = v.findViewById(R.id.weight_info_weight_picker);
        ObservableHorizontalScrollView sv = picker.getScrollView();
        // Stops 2 px past the kilogram's mark so that the snap has to move it: if the width times
        // the multiple were 1800, 62 kg is at 620 and the scroll goes to 622.
        sv.scrollTo(Math.round(kg * sv.getWidth() * picker.getViewMultipleSize() / 180) + 2, 0);
        long now = SystemClock.uptimeMillis();
        // Lifting the finger makes the ruler settle on the nearest mark and report that whole
        // kilogram.
        sv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Gives the settling scroll time to finish before the displayed value is read.
        idleFor(1000);
        assertEquals(String.valueOf(kg), ((TextView) v.findViewById(R.id.weight_info_text)).getText().toString());
        ((EditText) v.findViewById(R.id.weight_info_input)).setText(decimals);
        // With both the kilograms and the decimals set, save is enabled.
        assertTrue(v.findViewById(R.id.weight_info_save).isEnabled());
        v.findViewById(R.id.weight_info_save).performClick();
    }

    private WeightInfoFragment openMotherWeight() throws Exception {
        // The mother's screen is opened with an empty child number.
        page(js -> js.doMemberWeight("MOM", ""));
        WeightInfoFragment screen = find(WeightInfoFragment.class);
        TextView desc = screen.requireView().findViewById(R.id.weight_info_desc);
        // The member's details arrive from a server call after the screen opens; the name in the
        // description shows that they have loaded.
        waitFor(() -> desc.getText().toString().contains("김하나"));   // the member's name from MemberWeightInfo
        return screen;
    }

    /** Display frames: Robolectric draws none, so a smooth scroll advances only when computeScroll runs. */
    private static void frames(ObservableHorizontalScrollView sv) {
        // 60 frames of 16 ms each, about one second of scrolling.
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            sv.computeScroll();
        }
    }

    /**
     * app_bar_left is the app bar's close button; idling lets the result reach MainFragment and
     * the page.
     */
    private void clickClose(Fragment screen) {
        screen.requireView().findViewById(R.id.app_bar_left).performClick();
        idle();
    }

    private GngServer.Member member(String ci, String birthChlYn) {
        GngServer.Member m = sServer.addMember(ci, "123456");
        m.momName = "김하나";
        m.chlName = "우리아기";
        m.birthChlYn = birthChlYn;
        // A due date 140 days ahead puts the pregnancy in its 20th week, which the mother's weight
        // ranges are judged against.
        long due = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(140);   // 20th week of pregnancy
        // A member marked "N" gets the future due date; any other value gets a birth date
        // formatted from time zero.
        m.chlDate = new SimpleDateFormat("yyyyMMdd").format(new Date("N".equals(birthChlYn) ? due : 0));
        m.chlSns.add("C1");
        m.sessionToken = "S-" + ci;
        // The session never expires, so no refresh happens in these tests.
        m.sessionExpires = Long.MAX_VALUE;
        return m;
    }

    /** The page signs the member up with the session the server gave it. */
    private GngServer.Member signUp(GngServer.Member m) throws Exception {
        // Arguments go to the bridge as session token, refresh token and CI, in that order.
        page(js -> js.onSignUp(m.sessionToken, m.refreshToken, m.ci));
        return m;
    }

    /** Calls the bridge as the page does: on the WebView's JavaBridge thread. */
    private void page(Consumer<MainWebJs> call) throws Exception {
        // The bridge is registered on the WebView under the name "gngapp".
        MainWebJs js = (MainWebJs) shadowOf(mWebView).getJavascriptInterface("gngapp");
        FutureTask<Void> task = new FutureTask<>(() -> call.accept(js), null);
        // Runs the call off the main thread, on a thread named as the WebView's bridge thread, so
        // that the app's hand-off to the main thread is what gets tested.
        new Thread(task, "JavaBridge").start();
        // Waits for the bridge method to return; if it throws, get rethrows it wrapped in
        // ExecutionException and fails the test.
        task.get();
        // Runs the main-thread work that the bridge call posted, such as fragment changes and
        // JavaScript to the page.
        idle();
    }

    private void startAtMain() throws Exception {
        // Marking the permission guide as shown lets startup go straight on to the main screen.
        CommonInfo.setPermissionGuide(RuntimeEnvironment.getApplication(), true);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForMain();
    }

    private MainFragment waitForMain() throws Exception {
        waitFor(() -> find(MainFragment.class) != null && find(MainFragment.class).isResumed());
        MainFragment main = find(MainFragment.class);
        mWebView = main.requireView().findViewById(R.id.main_webview);
        // Robolectric's WebView keeps only loadUrl: note the URLs the app posts to (postUrl)
        Object provider = ReflectionHelpers.getField(mWebView, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(mWebView, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getName().equals("postUrl")) {
                        // The first argument of postUrl is the URL; the posted body is not
                        // recorded.
                        mPosted.add((String) args[0]);
                    }
                    // Every method, postUrl included, still reaches the original provider.
                    return method.invoke(provider, args);
                }));
        return main;
    }

    private <T extends Fragment> T find(Class<T> type) {
        // Fragments are tagged with their class's simple name; a missing tag gives null, which
        // cast lets through.
        return type.cast(mActivity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /**
     * Popups are looked up by their own tags, such as "dwrm", rather than by class, because more
     * than one popup class can take the same tag.
     */
    private Fragment dialog(String tag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
