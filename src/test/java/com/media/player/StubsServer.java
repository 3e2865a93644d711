package com.media.player;

import static org.junit.Assert.fail;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Shadows;

/** Runs the stubs server with the README's command, in its own JVM, and waits on the app's tasks. */
final class StubsServer {
    private static Process server;

    static synchronized void start() throws Exception {
        resetApp();
        if (listening()) return;
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/MediaServer.java")
                .inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int n = 0; n < 300 && !listening(); n++) Thread.sleep(100);
    }

    /** Stops the stubs server, whoever started it. */
    static synchronized void stop() throws Exception {
        ProcessHandle.allProcesses()
                .filter(process -> process.info().commandLine().orElse("").contains("stubs/server/MediaServer.java"))
                .forEach(ProcessHandle::destroy);
        server = null;
        for (int n = 0; n < 100 && listening(); n++) Thread.sleep(100);
    }

    private static boolean listening() {
        try (java.net.Socket socket = new java.net.Socket("127.0.0.1", 8765)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Forgets the static state of an earlier test, whose files lived in another directory: the
     * app's database, endpoints and delays, and FileProvider's roots.
     */
    static void resetApp() throws Exception {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        for (String[] field : new String[][]{{"DatabaseHelper", "instance"}, {"EndpointPool", "endpoints"}, {"EndpointPool", "preferred"}}) {
            java.lang.reflect.Field f = Class.forName("com.media.player." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        EndpointTask.retryDelays = new int[]{2, 3, 10};
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds, for at most 30 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("Timed out");
    }
}
