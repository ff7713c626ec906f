package com.elvezo.hi.gngcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.stubs.Phone;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.intro.IntroFragment;
import com.elvezo.hi.gngcare.ui.intro.PermissionGuideFragment;
import com.elvezo.hi.gngcare.ui.main.MainFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static GngServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new GngServer().pointApp();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void processStart() {
        Phone.processStart();
    }

    @Test
    public void firstRunShowsIntroThenPermissionGuideThenAsksServerAndOpensMain() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(find(activity, IntroFragment.class).isVisible());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), activity.getWindow().getStatusBarColor());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment guide = find(activity, PermissionGuideFragment.class);
        assertNotNull(guide);

        guide.requireView().findViewById(R.id.permission_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CommonInfo.getPermissionGuide(activity));

        for (int i = 0; i < 100 && find(activity, MainFragment.class) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(find(activity, MainFragment.class));
        assertTrue(MainActivity.mInitialized);
        assertEquals(sServer.info.joinUrl, CommonInfo.getUrlData(activity).joinUrl);
    }

    private static Fragment find(MainActivity activity, Class<? extends Fragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
