/*
 * Checks TrackChooser, the location provider picker, and N3TrackChooser. pick builds the activity,
 * checks its two rows and clicks one. It checks that the chooser is finishing and that the
 * application now names that provider, then returns the intent the chooser started. The tests
 * compare that intent's target with the screen each provider should open. Other tests check that a
 * click position counts in the filtered rows, and that N3TrackChooser is declared and goes
 * straight on to N3Activity.
 */
package com.fenlerix.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.android.n3.app.N3Activity;
import com.fenlerix.android.n3.app.N3TrackChooser;
import com.lordevia.android.SpeedChooser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The provider picker: the device's GPS opens the main screen, a simulated track the speed chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class TrackChooserTest {

    private static Intent pick(String name) {
        // setup() takes the activity through create, start and resume, so its list adapter is
        // filled.
        TrackChooser chooser = Robolectric.buildActivity(TrackChooser.class).setup().get();
        ListView list = chooser.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getAdapter().getItem(i));
        }
        // The rows must be exactly GPS then Simulation; the position clicked below comes from
        // indexOf on this list.
        assertEquals(List.of("GPS", "Simulation"), rows);
        int position = rows.indexOf(name);
        // With a null view, performItemClick calls the list's click listener with only the row's
        // position and id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        // Runs the work the click posted to the main looper, within 10 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(chooser.isFinishing());
        assertEquals(name, CoyoteApplication.getInstance().getProviderName());
        return shadowOf(chooser).getNextStartedActivity();
    }

    @Test
    public void gpsOpensTheMainScreenAndASimulatedTrackTheSpeedChooser() {
        // Each call builds a new chooser, so the two picks share only the provider name kept by
        // CoyoteApplication.
        assertEquals(SpeedChooser.class.getName(), pick("Simulation").getComponent().getClassName());
        assertEquals(N3Activity.class.getName(), pick("GPS").getComponent().getClassName());
    }

    @Test
    public void rowPickedInTheFilteredListIsTheProviderShown() throws Exception {
        TrackChooser chooser = Robolectric.buildActivity(TrackChooser.class).setup().get();
        ListView list = chooser.getListView();
        // The list filter works asynchronously, so the loop waits up to 100 rounds of 10 ms for
        // exactly one row to remain.
        list.setFilterText("Sim");
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Simulation", list.getAdapter().getItem(0));
        // Position 0 of the filtered adapter is Simulation, which is row 1 of the full list.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals("Simulation", CoyoteApplication.getInstance().getProviderName());
    }

    @Test
    public void replayChooserIsDeclaredAndOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Intent open = new Intent().setClassName(app, N3TrackChooser.class.getName());
        // resolveActivity returns null unless the manifest declares the activity.
        assertNotNull(app.getPackageManager().resolveActivity(open, 0));
        N3TrackChooser chooser = Robolectric.buildActivity(N3TrackChooser.class, open).setup().get();
        // No click is needed: the next started activity after setup is already N3Activity.
        assertEquals(N3Activity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }
}
