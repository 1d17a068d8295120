package com.jalnelix.hotline;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import restserver.RestServer;

/**
 * The REST stand-in for the tests, started once in this JVM before the app reads its root URL
 * (unless hotline.rootUrl names one already), and a wait that runs the main looper.
 */
public final class Backend {

    public static final RestServer SERVER;

    static {
        if (System.getProperty("hotline.rootUrl") == null) {
            SERVER = RestServer.start(0);
            System.setProperty("hotline.rootUrl", "http://127.0.0.1:" + SERVER.getPort() + "/hotline/index.php/buzzme");
        } else {
            SERVER = null;
        }
    }

    private Backend() {
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
