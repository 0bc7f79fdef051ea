/*
 * Checks that JumpTrackerProxy passes each call on to every tracker given to init, in the order
 * the calls are made. Both recorders extend NoOpJumpTracker and log only the four calls they
 * override, so both must end with the same four entries. endJob is not overridden, which is why it
 * leaves no entry.
 */
package com.fenlerix.android.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JumpTrackerProxyTest {

    /** Overrides a few calls, as a real tracker does, and records them. */
    public static final class RecordingTracker extends NoOpJumpTracker {
        final List<String> calls = new ArrayList<>();

        @Override
        public void startJob(IJumpTracker.JobId id) {
            calls.add("start " + id);
        }

        @Override
        public void jobError(IJumpTracker.JobId id, IJumpTracker.ErrorId errorId, Bundle details) {
            // Also logs the document_id from the details bundle, which shows the same Bundle
            // reaches each tracker.
            calls.add("error " + id + " " + errorId + " " + details.getString("document_id"));
        }

        @Override
        public void trackActivity(Activity activity, IJumpTracker.ActivityId id) {
            calls.add("activity " + id);
        }

        @Override
        public void trackMenuShown() {
            calls.add("menu");
        }
    }

    @Test
    public void everyCallReachesEveryTracker() {
        RecordingTracker first = new RecordingTracker();
        RecordingTracker second = new RecordingTracker();
        // init stores the trackers statically; getTracker and the static trackActivity below then
        // reach both of them.
        JumpTrackerProxy.init(RuntimeEnvironment.getApplication(), Arrays.<NoOpJumpTracker>asList(first, second));

        IJumpTracker tracker = JumpTrackerProxy.getTracker();
        tracker.startJob(IJumpTracker.JobId.CBReplicationLoad);
        Bundle details = new Bundle();
        details.putString("document_id", "themes_v3_android");
        tracker.jobError(IJumpTracker.JobId.CBReplicationLoad, IJumpTracker.ErrorId.CBMissingDocumentError, details);
        tracker.trackMenuShown();
        tracker.endJob(IJumpTracker.JobId.CBReplicationLoad);
        // The string "Login" reaches each tracker as the ActivityId logged as Login.
        JumpTrackerProxy.trackActivity(Robolectric.buildActivity(Activity.class).get(), "Login");

        List<String> expected = Arrays.asList("start CBReplicationLoad",
                "error CBReplicationLoad CBMissingDocumentError themes_v3_android", "menu", "activity Login");
        assertEquals(expected, first.calls);
        assertEquals(expected, second.calls);
    }
}
