/*
 * Tests the page's getHealthInfo call from start to end. MainActivity asks for the activity
 * recognition permission, then for Google sign-in, reads hourly steps from the Fit recording
 * client and uploads them to GngServer. It answers the page with resultGetHealthInfos(true) or
 * (false). Before each test, Google sign-in state is cleared and a member with a session that does
 * not expire is added. The permission guide is then accepted and the sign-up callback runs, which
 * leaves the main WebView ready. account, signedIn and signIn play the Google side.
 */
package com.elvezo.hi.gngcare.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.elvezo.hi.gngcare.AppTest;
import com.elvezo.hi.gngcare.R;
import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.intro.PermissionGuideFragment;
import com.elvezo.hi.gngcare.ui.main.MainFragment;
import com.elvezo.hi.gngcare.ui.main.MainWebJs;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.RecordingClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

/** The page's getHealthInfo: Google Fit's hourly steps of the last 30 days go to the server. */
public class StepUploadTest extends AppTest {
    private static final long HOUR = 3600_000L;
    private static final String FIT_READ = "https://www.googleapis.com/auth/fitness.activity.read";

    private Application mApp;
    private MainActivity mActivity;
    private GngServer.Member mMember;
    private WebView mPage;

    @Before
    public void openMainPage() {
        mApp = RuntimeEnvironment.getApplication();
        zbn.zbc(mApp).zbd();        // a new phone: nobody signed in to Google (play-services-auth keeps it in statics)
        mMember = sServer.addMember("CI-FIT-" + System.nanoTime(), "246810");
        mMember.sessionToken = "session-fit";
        // Long.MAX_VALUE keeps the session from expiring during the test.
        mMember.sessionExpires = Long.MAX_VALUE;

        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the intro delay pass so the permission guide can appear.
        idleFor(500);
        waitFor(() -> find(PermissionGuideFragment.class) != null);
        find(PermissionGuideFragment.class).requireView().findViewById(R.id.permission_ok).performClick();
        waitFor(() -> find(MainFragment.class) != null);
        ((MainFragment) find(MainFragment.class)).onSignUp(mMember.sessionToken, mMember.refreshToken, mMember.ci);
        idle();
        // The answers to the page are read from this WebView's last evaluated JavaScript.
        mPage = find(MainFragment.class).requireView().findViewById(R.id.main_webview);
    }

    @Test
    public void stepsOfEachHourAreUploaded() {
        GoogleSignInAccount google = account(FIT_READ);
        // h is the start of the hour five hours ago; steps are recorded 1 and 30 minutes into it,
        // and 5 seconds into the hour three hours later.
        long h = CommonInfo.timeToHour(System.currentTimeMillis()) - 5 * HOUR;
        RecordingClient.recordSteps(google, h + 60_000, 1000);
        RecordingClient.recordSteps(google, h + 1800_000, 234);
        RecordingClient.recordSteps(google, h + 3 * HOUR + 5_000, 56);

        page().getHealthInfo();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(mActivity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, asked.requestedPermissions[0]);
        // The empty arrays mean a result with no answer; the flow still ends in success after the
        // second result grants the permission.
        mActivity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);   // an interrupted request: no results
        shadowOf(mApp).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        mActivity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        signIn(google);

        waitFor(() -> "javascript:resultGetHealthInfos(true)".equals(shadowOf(mPage).getLastEvaluatedJavascript()));
        // 1000 and 234 fall in the same hour and add up to 1234; hours without records are not
        // sent, so only two hours arrive.
        assertEquals(Integer.valueOf(1234), mMember.steps.get(CommonInfo.timeToHourString(h)));
        assertEquals(Integer.valueOf(56), mMember.steps.get(CommonInfo.timeToHourString(h + 3 * HOUR)));
        assertEquals(2, mMember.steps.size());
        // The stored upload date is the last hour that had steps.
        assertEquals(CommonInfo.timeToHourString(h + 3 * HOUR), CommonInfo.getGoogleFitUploadDate(mActivity));
    }

    @Test
    public void refusedSignInOrFailedUploadAnswersFalse() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        page().getHealthInfo();
        idle();
        // The permission is already granted, so the next activity started for a result is the
        // sign-in request.
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        // Cancelling the sign-in ends the request at once with false.
        shadowOf(mActivity).receiveResult(asked.intent, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        idle();
        assertEquals("javascript:resultGetHealthInfos(false)", shadowOf(mPage).getLastEvaluatedJavascript());

        GoogleSignInAccount google = account(FIT_READ);
        RecordingClient.recordSteps(google, System.currentTimeMillis() - 2 * HOUR, 700);
        // Makes the server answer the step upload with 500; it is reset in finally because the
        // server is shared by the whole class.
        sServer.failPath = "main/SetMemberStep";
        sServer.failStatus = 500;
        try {
            page().getHealthInfo();
            idle();
            signIn(google);
            waitFor(() -> "javascript:resultGetHealthInfos(false)".equals(shadowOf(mPage).getLastEvaluatedJavascript()));
        } finally {
            sServer.failPath = null;
        }
        // After the failed upload, no steps reach the server and no upload date is stored.
        assertTrue(mMember.steps.isEmpty());
        assertNull(CommonInfo.getGoogleFitUploadDate(mActivity));
    }

    @Test
    public void hoursWithoutStepsAreLeftOutAndLastStepHourIsTheUploadDate() {
        GoogleSignInAccount google = account(FIT_READ);
        // Two days back: 300 steps in the first hour, 0 two hours later and 41 seven hours later.
        long h = CommonInfo.timeToHour(System.currentTimeMillis()) - 48 * HOUR;
        RecordingClient.recordSteps(google, h + 10_000, 300);
        RecordingClient.recordSteps(google, h + 2 * HOUR + 10_000, 0);
        RecordingClient.recordSteps(google, h + 7 * HOUR + 10_000, 41);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Already signed in with the permission granted, so no sign-in activity has to be answered
        // before the callback.
        signedIn(google);
        String[] got = new String[2];

        mActivity.requestActivityRecognitionPermissionAndGoogleAuth((success, steps, uploadDate) -> {
            got[0] = steps;
            got[1] = uploadDate;
        });
        idle();

        // Steps are joined as count|hour pairs separated by commas, and the hour with 0 steps is
        // left out.
        assertEquals("300|" + CommonInfo.timeToHourString(h) + ",41|" + CommonInfo.timeToHourString(h + 7 * HOUR), got[0]);
        assertEquals(CommonInfo.timeToHourString(h + 7 * HOUR), got[1]);
    }

    /**
     * A Google account of its own per test (its Fit history too), holding the granted scopes. Google Play services
     * makes these; play-services-auth 20.7.0 offers no public way to, so its own factory (zaa) is used.
     */
    private static GoogleSignInAccount account(String... scopes) {
        String id = String.valueOf(System.nanoTime());
        Set<Scope> granted = new HashSet<>();
        for (String scope : scopes) granted.add(new Scope(scope));
        return GoogleSignInAccount.zaa(id, null, "mom" + id + "@gmail.com", "김엄마", null, null, null,
                Long.MAX_VALUE / 1000, id, granted);
    }

    /** What SignInHubActivity keeps (zbn: the last signed-in account) when Google Play services signs the user in. */
    private void signedIn(GoogleSignInAccount google) {
        zbn.zbc(mApp).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, google);
    }

    /** Google Play services' part: the sign-in MainActivity asked for (90001) ends with the user signed in. */
    private void signIn(GoogleSignInAccount google) {
        // Takes the pending activity-for-result and checks it is the Fit auth request before
        // answering it.
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        assertNotNull(asked);
        assertEquals(GoogleFit.REQCODE_GOOGLE_FITNESS_AUTH, asked.requestCode);
        signedIn(google);
        // The account is stored first, then RESULT_OK is delivered with it, so MainActivity goes
        // on to read the steps.
        shadowOf(mActivity).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", google));
        idle();
    }

    private MainWebJs page() {
        // The page's bridge is the JavaScript interface registered under the name gngapp.
        return (MainWebJs) shadowOf(mPage).getJavascriptInterface("gngapp");
    }

    private Fragment find(Class<? extends Fragment> type) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
