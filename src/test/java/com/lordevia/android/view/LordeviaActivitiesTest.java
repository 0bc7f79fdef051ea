/*
 * Robolectric tests of three activities: the brightness activity applies the level from its intent
 * and then finishes, the speed chooser starts the application's main activity once a speed is
 * picked, and the stub activity shows an empty text. Each test builds the activity with
 * Robolectric and checks its visible effect.
 */
package com.lordevia.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.lordevia.android.SpeedChooser;
import com.lordevia.android.db.StubActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LordeviaActivitiesTest {

    @Test
    public void brightnessActivitySetsWindowBrightnessThenFinishes() {
        // The float extra BrightnessLevel carries the 0.25 level the activity writes to its window
        // attributes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DummyBrightnessActivity.class)
            .putExtra("BrightnessLevel", 0.25f);
        Activity activity = Robolectric.buildActivity(DummyBrightnessActivity.class, intent).setup().get();
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Right after setup the activity is not finishing; advancing the main looper clock by 500
        // ms runs its delayed finish, so that delay is at most 500 ms.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(application = ICoyoteNewApplication.class)
    public void speedChooserOpensTheMainScreenOnceASpeedIsPicked() throws Exception {
        // the start path waits for the storage and creates the engine
        for (int i = 0; i < 500 && !CoyoteApplication.getInstance().isInitDone(); i++) Thread.sleep(10);
        // Called after the wait loop, which polls isInitDone up to 500 times every 10 ms (about
        // five seconds).
        CoyoteApplication.getInstance().initialize();
        ActivityController<SpeedChooser> controller = Robolectric.buildActivity(SpeedChooser.class).setup();
        SpeedChooser activity = controller.get();
        ListView speeds = activity.getListView();
        // Position 3 of the adapter reads "46 km/h"; the click below picks that same position.
        assertEquals("46 km/h", speeds.getAdapter().getItem(3));
        // With a null view, position 3 and id 3, this calls the list's item click listener as a
        // tap would.
        speeds.performItemClick(null, 3, 3);
        // Runs the work posted on the main looper within 10 ms so the activity start is recorded
        // before it is read.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started component must be the application's main activity class, and the chooser
        // must finish itself.
        assertEquals(((CoyoteApplication) activity.getApplication()).getMainActivityClass().getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle so the activity is torn down within the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void stubActivityShowsAnEmptyText() {
        Activity activity = Robolectric.buildActivity(StubActivity.class).setup().get();
        // The stub's content view is the first child of the android.R.id.content frame, read here
        // as a TextView.
        TextView text = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("", text.getText().toString());
    }
}
