/*
 * Checks the engine API two ways. First, fed locations directly, it reports each one and starts,
 * updates and stops a declared alert as the position nears and then leaves the alert. Second, the
 * library's test activity passes a simulated GPS fix to the engine. Both cases record into the
 * same two lists through listeners attached before any location arrives.
 */
package com.fenlerix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenlerix.library.common.listener.alert.AlertListener;
import com.fenlerix.library.common.listener.location.LocationListener;
import com.fenlerix.library.common.model.CoyoteServiceConfigurationModel;
import com.fenlerix.library.common.model.alert.AlertModel;
import com.fenlerix.library.common.model.feedback.AlertDeclarationModel;
import com.fenlerix.library.common.model.location.LocationModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoyoteServiceAPIImplTest {

	private final List<LocationModel> locations = new ArrayList<>();
	private final List<String> alerts = new ArrayList<>();

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(LocationModel locationModel) { locations.add(locationModel); }
		public void onGPSFix() {}
		public void onGPSLost() {}
		public void onTunnelActivation(boolean status) {}
	};

	private final AlertListener alertListener = new AlertListener() {
		public void onAlertStarted(AlertModel m) { alerts.add("start " + m.getPoiType()); }
		public void onAlertUpdated(AlertModel m) { alerts.add("update " + m.getPoiType()); }
		public void onAlertStopped(AlertModel m) { alerts.add("stop " + m.getPoiType()); }
		public void onCurrentAlerts(List<AlertModel> list) {}
	};

	private static LocationModel at(double lat, double lon) {
		// Every point shares speed 25, course 90 and fix 3; only latitude and longitude vary.
		return new LocationModel(lat, lon, 0, 90, 25, 0, 3, 5, 0, 8);
	}

	@Test
	public void declaredAlertIsReportedNearItsPlace() {
		CoyoteServiceAPIImpl engine = new CoyoteServiceAPIImpl();
		// The service is created and started before listeners are attached and the alert is
		// declared.
		engine.createCoyoteService(new CoyoteServiceConfigurationModel(), null);
		engine.startCoyoteService();
		engine.setLocationListener(locationListener);
		engine.addAlertListener(alertListener);
		AlertDeclarationModel declaration = new AlertDeclarationModel(7, false, at(48.85, 2.35), null, 0);
		// Declaring takes a begin call and then a commit. The alert has type 7 and sits at the
		// first point.
		engine.alertDeclareBegin(declaration, false);
		engine.alertDeclareCommit(declaration);

		// About 130 m from the alert gives the start, and about 270 m the update. The jump to
		// 49.5, 3.0, some 85 km away, gives the stop.
		engine.updateLocation(at(48.851, 2.351));
		engine.updateLocation(at(48.852, 2.352));
		engine.updateLocation(at(49.5, 3.0));

		assertEquals(3, locations.size());
		assertEquals(25f, locations.get(0).getSpeed(), 0f);
		assertEquals("[start 7, update 7, stop 7]", alerts.toString());
	}

	@Test
	public void testActivityFeedsGpsFixesToTheEngine() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		// setup() runs the activity's lifecycle, which creates the coyoteService used below.
		LibraryTestActivity activity = Robolectric.buildActivity(LibraryTestActivity.class).setup().get();
		activity.coyoteService.addAlertListener(alertListener);
		AlertDeclarationModel declaration = new AlertDeclarationModel(3, false, at(45.0, 5.0), null, 0);
		// Here the alert is committed without a begin call.
		activity.coyoteService.alertDeclareCommit(declaration);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.0001);
		fix.setLongitude(5.0001);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is roughly 13 m from the alert; idling the main looper delivers it.
		shadowOf(manager).simulateLocation(fix);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(activity.findViewById(com.fenlerix.android.app.jump.R.id.menuDebug) != null);
		// A single fix gives only the start of alert type 3.
		assertEquals("[start 3]", alerts.toString());
	}
}
