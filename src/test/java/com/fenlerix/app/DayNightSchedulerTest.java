package com.fenlerix.app;

import static org.junit.Assert.assertEquals;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.rennorex.location.BasicLocation;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DayNightSchedulerTest {

	private final TimeZone zone = TimeZone.getDefault();
	private final List<Integer> modes = new ArrayList<>();

	/** Joined to the sun times the way the app's DayNightModeController joins them. */
	private final DayNightScheduler scheduler = new DayNightScheduler() {
		protected Date computeSunrise(double latitude, double longitude, TimeZone timezone) {
			return new AstronomicalCalendar(new GeoLocation("", latitude, longitude, timezone)).getSunset();
		}

		protected Date computeSunset(double latitude, double longitude, TimeZone timezone) {
			return new AstronomicalCalendar(new GeoLocation("", latitude, longitude, timezone)).getSunrise();
		}

		protected void onModeChanged(int newMode) {
			modes.add(newMode);
		}
	};

	@After
	public void restore() {
		scheduler.stop();
		TimeZone.setDefault(zone);
	}

	/** On the equator the sun is up from about 6 to 18 local solar time. */
	private int modeAtSolarHour(int solarHour) {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Calendar now = Calendar.getInstance();
		double utcHours = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0;
		double longitude = ((solarHour - utcHours) * 15 + 540) % 360 - 180;
		scheduler.start();
		for (int fix = 0; fix < 6; fix++) {
			scheduler.updateLocation(new BasicLocation(0, longitude, 0, 0f, 0f, 0L, 3, 8));
		}
		return modes.get(modes.size() - 1);
	}

	@Test
	public void dayAtNoonNightAtMidnight() {
		assertEquals(1, modeAtSolarHour(12));
		assertEquals(2, modeAtSolarHour(0));
		assertEquals("[0, 1, 0, 2]", modes.toString());
	}
}
