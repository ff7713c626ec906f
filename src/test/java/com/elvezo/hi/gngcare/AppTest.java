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
    /**
     * One server per test class, started before its first test.
     */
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

    /**
     * Lets the server's answers arrive while the main looper runs, then asserts the condition. Up to 30 s:
     * NetworkManager's processing thread may only wake at its 10 s timer to hand on a failed call.
     */
    protected static void waitFor(BooleanSupplier done) {
        // The limit is in wall-clock time, because network threads run in real time.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // The real sleep lets network threads progress. idleFor then runs what they posted
                // and moves the looper clock 100 ms.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(100);
        }
        // Fails with an assertion, not silently, when the limit passes.
        assertTrue(done.getAsBoolean());
    }
}
