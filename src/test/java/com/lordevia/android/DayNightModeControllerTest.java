/*
 * Checks that a started DayNightModeController turns location fixes on the local broadcast bus
 * into a day or night mode, published as a sticky intent. The mode reads 0 before any fix. The
 * test resends one fixed position until the mode changes. It then computes sunrise and sunset for
 * that position in the default time zone and expects 1 by day and 2 by night.
 */
package com.lordevia.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.intent.LocationIntent;
import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.rennorex.location.BasicLocation;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayNightModeControllerTest {

    /**
     * Reads the mode extra of the sticky mode-changed intent, or -1 if the extra is absent; if no
     * sticky intent exists, the call on null throws NullPointerException.
     */
    private static int stickyMode() {
        Intent sticky = CustomLocalBroadcastManager.getInstance().getStickyIntent("DayNightModeChangedIntent");
        return sticky.getIntExtra("com.lordevia.android.view.DayNightModeController.DayNightMode", -1);
    }

    @Test
    public void fixesOfAPlaceSwitchToItsDayOrNight() throws Exception {
        // the application creates the bus when it starts
        CustomLocalBroadcastManager.init(RuntimeEnvironment.getApplication());
        DayNightModeController controller = new DayNightModeController(RuntimeEnvironment.getApplication());
        assertEquals(0, stickyMode());
        controller.start();

        double latitude = 48.85, longitude = 2.35;
        // the thread registers its receiver once its looper runs; fixes are sent until the mode is set
        for (int i = 0; i < 200 && stickyMode() == 0; i++) {
            CustomLocalBroadcastManager.getInstance().sendBroadcast(new LocationIntent(
                new BasicLocation(latitude, longitude, 0f, 0f, System.currentTimeMillis(), (short) 3, 8)));
            Thread.sleep(20);
        }

        AstronomicalCalendar sun = new AstronomicalCalendar(new GeoLocation("", latitude, longitude, TimeZone.getDefault()));
        Date now = new Date();
        // Day means strictly after today's sunrise and before today's sunset; every other moment
        // counts as night.
        boolean day = now.after(sun.getSunrise()) && now.before(sun.getSunset());
        assertEquals(day ? 1 : 2, stickyMode());
        controller.quit();
    }
}
