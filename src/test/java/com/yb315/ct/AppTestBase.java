package com.yb315.ct;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yb315.ct.server.ApiServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server replacement, which is started once on a free
 * loopback port and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer().start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ct.api.base", server.baseUrl());
        }
        return server;
    }

    @Before
    public void resetServer() {
        server().reset();
        // Bugly installs its own handler, which would end the test JVM on a background exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** Runs the main looper until done() holds or 10 s have passed; the requests run on other threads. */
    protected static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
