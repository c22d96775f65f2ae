/*
 * Waits up to 15 seconds for a condition. It idles the main looper before each check so that work
 * posted by background threads and AsyncTasks runs on the test thread, and it sleeps 20 ms between
 * rounds.
 */
package com.velmevex.ggw;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Bounded wait for background threads and AsyncTasks: runs the main looper between checks. */
public class TestWait {
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling comes before the check, so results posted to the main thread count, and the
            // condition is checked at least once even when the deadline has passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
