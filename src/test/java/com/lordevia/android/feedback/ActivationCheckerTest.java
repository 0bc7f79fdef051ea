/*
 * Calls ActivationChecker's activate and checkStatus with callbacks that each put one word into a
 * shared queue. Activation is expected to end in failure and the status check in error. Each
 * result is awaited for up to 15 seconds; a timeout yields null and fails the assertion.
 */
package com.lordevia.android.feedback;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationCheckerTest {

    @Test
    public void activationAndStatusCheckAreRefused() throws Exception {
        // Two slots hold one result per call; a third add would throw IllegalStateException.
        final BlockingQueue<String> result = new ArrayBlockingQueue<>(2);
        ActivationChecker.activate(new ActivationCallback() {
            public void onActivated(String key) { result.add("activated " + key); }
            public void onActivationFailed() { result.add("failed"); }
            public void onActivationFault(String errorMessage) { result.add("fault"); }
        }, "app", "device");
        // The first result must come from onActivationFailed, not from onActivationFault or
        // onActivated.
        assertEquals("failed", result.poll(15, TimeUnit.SECONDS));

        ActivationChecker.checkStatus(new StatusCallback() {
            public void onStatusActive() { result.add("active"); }
            public void onStatusPending() { result.add("pending"); }
            public void onStatusNone() { result.add("none"); }
            public void onStatusExpired() { result.add("expired"); }
            public void onCheckError() { result.add("error"); }
            public void onFault(String errorMessage) { result.add("fault"); }
        }, "app");
        assertEquals("error", result.poll(15, TimeUnit.SECONDS));
    }
}
