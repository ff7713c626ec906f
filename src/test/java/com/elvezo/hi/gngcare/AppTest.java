package com.elvezo.hi.gngcare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvezo.hi.gngcare.stubs.GngServer;
import com.elvezo.hi.gngcare.stubs.Phone;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What every app test shares: the GNG server stand-in, a new process per test, and the paused main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GngServer sServer;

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

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the server's answers arrive (up to 10 s) while the main looper runs, then asserts the condition. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(100);
        }
        assertTrue(done.getAsBoolean());
    }
}
