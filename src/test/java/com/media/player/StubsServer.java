package com.media.player;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/** Starts the stubs server (stubs/server, default package) in this JVM and waits on the app's tasks. */
final class StubsServer {
    private static Object server;

    static synchronized void start() throws Exception {
        if (server == null) {
            server = Class.forName("MediaServer").getConstructor(int.class).newInstance(8765);
            server.getClass().getMethod("start").invoke(server);
        }
    }

    static synchronized void stop() throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("Timed out");
    }
}
