/*
 * The start: runs the app as a phone starts it, inside Robolectric (the host here) — the GNG server
 * stand-in on 127.0.0.1 with the app pointed at it, the phone's process start (stubs.Phone), then
 * GngApplication and MainActivity. It prints which fragment is showing and the texts on screen, and
 * saves a PNG of the window to target/start/screen.png.
 *   mvn -B -q test -Dtest=GngStart
 */
package com.elvezo.hi.gngcare;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.stubs.Phone;
import com.elvezo.hi.gngcare.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GngStart {
    private static GngServer sServer;

    static {
        try {
            // A static initializer can't throw checked exceptions; wrapping makes a failure to
            // start the server stop the class from loading.
            sServer = new GngServer().pointApp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        Phone.processStart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of 20 rounds sleeps 50 ms of real time for work off the main thread, then runs 100
        // ms of main-looper time: about 1 s real and 2 s on the looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("== GNG Care started (server stand-in at " + sServer.url() + ")");
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("fragment: " + fragment.getClass().getSimpleName() + (fragment.isVisible() ? " (showing)" : ""));
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        try {
            // createBitmap throws IllegalArgumentException for a zero width or height, which lands
            // in the catch below.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window saved to " + png.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("no PNG: Robolectric could not draw the window here (" + e + ")");
        }
        sServer.stop();
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
