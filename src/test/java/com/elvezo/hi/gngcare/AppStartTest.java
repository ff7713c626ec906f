/*
 * Drives MainActivity's first start on the paused main looper. The intro fragment shows with the
 * primary status bar color, and after 500 ms of looper time the permission guide appears. Its OK
 * button stores the guide flag. The app then reaches MainFragment and stores the URL data the
 * server sent.
 */
package com.elvezo.hi.gngcare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.elvezo.hi.gngcare.ui.MainActivity;
import com.elvezo.hi.gngcare.ui.intro.IntroFragment;
import com.elvezo.hi.gngcare.ui.intro.PermissionGuideFragment;
import com.elvezo.hi.gngcare.ui.main.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {
    @Test
    public void firstRunShowsIntroThenPermissionGuideThenAsksServerAndOpensMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertTrue(find(activity, IntroFragment.class).isVisible());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), activity.getWindow().getStatusBarColor());

        // Moves the looper clock on by 500 ms, after which the permission guide has replaced the
        // intro.
        idleFor(500);
        Fragment guide = find(activity, PermissionGuideFragment.class);
        assertNotNull(guide);

        guide.requireView().findViewById(R.id.permission_ok).performClick();
        idle();
        assertTrue(CommonInfo.getPermissionGuide(activity));

        waitFor(() -> find(activity, MainFragment.class) != null);
        assertNotNull(find(activity, MainFragment.class));
        assertTrue(MainActivity.mInitialized);
        // The join URL stored on the device must equal the server's, which shows the server call
        // finished.
        assertEquals(sServer.info.joinUrl, CommonInfo.getUrlData(activity).joinUrl);
    }

    /**
     * Fragments are added with their simple class name as the tag, so that name finds them.
     */
    private static Fragment find(MainActivity activity, Class<? extends Fragment> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
