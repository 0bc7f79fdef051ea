/*
 * Drives the native service from an Android activity. onCreate builds a configuration, creates and
 * starts CoyoteServiceAPIImpl, registers itself for the library's location callbacks and
 * subscribes to GPS updates. Each Android fix is then converted to a LocationModel and pushed in
 * through updateLocation. The activity implements both Android's and the library's
 * LocationListener, so it carries two onLocationChanged overloads told apart by parameter type.
 * onDestroy removes the GPS subscription before the superclass teardown.
 */
package com.fenlerix.library;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fenlerix.library.common.model.CoyoteServiceConfigurationModel;
import com.fenlerix.library.common.model.INetworkSettingsModel;
import com.fenlerix.library.common.model.location.LocationModel;

public class LibraryTestActivity extends Activity implements LocationListener, com.fenlerix.library.common.listener.location.LocationListener {
	
	private AndroidDownloadService downloadService;
	
	CoyoteServiceAPIImpl coyoteService;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		downloadService = new AndroidDownloadService(this);
		
		CoyoteServiceConfigurationModel coyoteServiceConfigurationModel = new CoyoteServiceConfigurationModel();
		
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId can return null; the fixed fallback keeps setDeviceId from ever receiving
		// null.
		String device_id = tm.getDeviceId();
		if(device_id == null) {
			device_id = "9876543210";
		}
		coyoteServiceConfigurationModel.setDeviceId(device_id);
        coyoteServiceConfigurationModel.setDocumentPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        coyoteServiceConfigurationModel.setNetworkSettings(new INetworkSettingsModel("tcpka", "n3.traffic-server.example", 48009, ""));
        
		coyoteService = new CoyoteServiceAPIImpl();
		coyoteService.createCoyoteService(coyoteServiceConfigurationModel, downloadService);
		coyoteService.startCoyoteService();
		coyoteService.setLocationListener(this);
		
		LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A minimum time of 0 and a minimum distance of 0.0f ask for every fix. Callbacks arrive
		// on this thread's looper, here the main thread, so updateLocation runs there.
		locMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, this);
	}
	
	@Override
	protected void onDestroy() {
		LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Removed before super.onDestroy so no further fix reaches onLocationChanged and
		// updateLocation once teardown starts.
		locMgr.removeUpdates(this);
		super.onDestroy();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Both timestamp arguments use the wall-clock time at delivery rather than
		// location.getTime().
		coyoteService.updateLocation(new LocationModel(location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getBearing(), location.getSpeed(), System.currentTimeMillis(), 3, location.getAccuracy(), System.currentTimeMillis(), 0));
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(LocationModel locationModel) {
		locationModel.toString();
	}

	@Override
	public void onGPSLost() {
	}

	@Override
	public void onGPSFix() {
	}

	@Override
	public void onTunnelActivation(boolean arg0) {
	}
	
}
