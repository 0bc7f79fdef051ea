/*
 * Connects a map surface to a NavBridge and gives callers one object to drive navigation. init
 * stores the config, registers this controller for map load and render-thread events, seeds the
 * launch state and starts the map. When the map later reports that its components are loaded, the
 * stored config is passed to navBridge.init, so init must run first. Most other public methods
 * forward their arguments unchanged to navBridge. Callbacks arriving here are posted through the
 * event queuer as Runnables, and only when the matching listener is set.
 */
package com.vellavex.navlib;

import android.graphics.Bitmap;

import com.vellavex.maplib.GEViewSurface.EventQueuer;
import com.vellavex.maplib.LaunchState;
import com.vellavex.maplib.MapBridge;
import com.vellavex.maplib.MapViewSurface;
import com.vellavex.maplib.MapViewSurface.MapLoadComponentsListener;
import com.vellavex.maplib.MapViewSurface.MapRenderThreadInitListener;

import java.nio.ByteBuffer;
import java.util.List;

public final class NavController
implements MapLoadComponentsListener, MapRenderThreadInitListener, NavListener {

	/**
	 * Surface that init configures and starts; the same instance is given to NavBridge in the
	 * constructor.
	 */
	private MapViewSurface mapView;
	private NavBridge navBridge;
	
	/**
	 * Used only to post listener callbacks as Runnables, so listeners are never invoked inline
	 * from the callback methods.
	 */
	private EventQueuer eventQueuer;

	/**
	 * Null until init runs; onMapLoadComponents reads it, so a load callback arriving before init
	 * would pass null to navBridge.init.
	 */
	private NavConfig config;
	
	/**
	 * These listeners are null until their setters run; while null, the matching callbacks are
	 * dropped rather than queued.
	 */
	NavInitListener navInitListener;
	NavCameraActiveListener navCameraActiveListener;
	ManeuverIconListener maneuverIconListener;
	VehicleTouchListener vehicleTouchListener;
	
	/**
	 * Static, so it needs no controller instance; it gives the same path to both native bridges,
	 * nav first and then map.
	 */
	public static void setUpBreakpad(String breakpadPath) {
		NavBridge.nativeSetUpBreakpad(breakpadPath);
		MapBridge.nativeSetUpBreakpad(breakpadPath);
	}
	
	
	
	/**
	 * Passes this to NavBridge, which receives this controller as its callback target; nothing
	 * else starts until init.
	 */
	public NavController(MapViewSurface mapView, EventQueuer eventQueuer) {
		this.mapView = mapView;
		this.eventQueuer = eventQueuer;
		navBridge = new NavBridge(mapView, this);
	}
	
	/**
	 * config must not be null, since it is dereferenced below. It is stored before the listeners
	 * are registered and the map starts, so onMapLoadComponents finds it set.
	 */
	public final void init(LaunchState launchState, NavConfig config) {
		this.config = config;
		mapView.setMapLoadComponentsListener(this);
		mapView.setMapRenderThreadInitListener(this);

		// An initial vehicle fix, when the config has one, seeds the map focus and yaw, so the first
		// frame opens on the vehicle; doubles are narrowed to float here.
		if (config.getInitialVehicleUpdate() != null) {
			launchState.setFocusLonLat((float)config.getInitialVehicleUpdate().getLongitude(), (float)config.getInitialVehicleUpdate().getLatitude());
			launchState.setYawDegrees(config.getInitialVehicleUpdate().getHeading());
		}

		mapView.initMap(launchState);	
	}
	
	public final void setNavInitListener(NavInitListener l) {
		this.navInitListener = l;
	}
	
	public final void setNavCameraActiveListener(NavCameraActiveListener l) {
		this.navCameraActiveListener = l;
	}
	
	public final void setManeuverIconListener(ManeuverIconListener l) {
		this.maneuverIconListener = l;
	}
	
	public final void setVehicleTouchListener(VehicleTouchListener l) {
		this.vehicleTouchListener = l;
	}
	
	public final void updateVehicle(VehicleUpdate vehicleUpdate) { 
		navBridge.updateVehicle(vehicleUpdate);
	}
	
	public final void setPulseVehicle(boolean pulseVehicle) {
		navBridge.setPulseVehicle(pulseVehicle);		
	}

	public final void SetVehicleClickEnabled(boolean enabled) {
		navBridge.SetVehicleClickEnabled(enabled);
	}
	
	public final void setAutoZoomEnabled(boolean autoZoom) {
		navBridge.setAutoZoomEnabled(autoZoom);		
	}
	
	public final void setNavigationCameraActive(boolean active, boolean animated) {
		navBridge.setNavigationCameraActive(active, animated);		
	}

	public final void setAutoDayNightMode(boolean autoDN) {
		navBridge.setAutoDayNightMode(autoDN);		
	}
	
	/**
	 * numLatLonPoints counts points, not bytes; no check here that it matches the buffer size.
	 */
	public final void setNewRoute(ByteBuffer latLons,  int numLatLonPoints, int routeOption, boolean useTraffic, boolean trafficOverview, float trafficOverviewWidthRatio, float trafficOverviewOpacity) {
		navBridge.setNewRoute(latLons, numLatLonPoints, routeOption, useTraffic, trafficOverview, trafficOverviewWidthRatio, trafficOverviewOpacity);
	}
	
	public final void setRouteOverlay(List<RouteDisplay> routes) {
		navBridge.setRouteOverlay(routes);	
	}
	
	public final void clearRouteOverlay() {
		navBridge.clearRouteOverlay();		
	}
	
	public final void setZoomLevel(int zoom) {
		navBridge.setZoomLevel(zoom);		
	}

	public final int getZoomLevel() {
		return navBridge.getZoomLevel();
	}
	
	public final void clearRoute() {
		navBridge.clearRoute();		
	}
	
	public final void setDestination(float lon, float lat) {
		navBridge.setDestination(lon, lat);		
	}
	
	/**
	 * Zoom used by the short highlightManeuver overload.
	 */
	public static final int DEFAULT_INITIAL_ZOOM = 18;
	
	/**
	 * Same as the full overload with zoom 18 and pulse false.
	 */
	public final void highlightManeuver(double lon, double lat, float heading, float tilt, boolean smooth) {
		highlightManeuver(lon, lat, heading, tilt, smooth, DEFAULT_INITIAL_ZOOM, false);
	}
	public final void highlightManeuver(double lon, double lat, float heading, float tilt, boolean smooth, int zoom, boolean pulse) {
		navBridge.highlightManeuver(lon, lat, heading, tilt, smooth, zoom, pulse);		
	}
	
	public final void clearDestination() {
		navBridge.clearDestination();		
	}
	
	public final void displayRouteOverview(float heightScaleFactor, float widthScaleFactor) {
		navBridge.displayRouteOverview(heightScaleFactor, widthScaleFactor);		
	}
	
	public final void configureManeuverIcons(int style, boolean flipSVG, boolean useShadow, int foreground, int background, int shadow, String svgPath) {
		navBridge.configureManeuverIcons(style, flipSVG, useShadow, foreground, background, shadow, svgPath);		
	}
	
	public final void requestManeuverIcon(int iconId) {
		navBridge.requestManeuverIcon(iconId);		
	}
	
	public final void updateMapPropertiesAndPaths(String mapPropertiesString, String simpleVectorPaths, String simpleVectorFile) {
		navBridge.updateMapPropertiesAndPaths(mapPropertiesString, simpleVectorPaths, simpleVectorFile);		
	}
	
	public final void togglePerspective() { 
		navBridge.togglePerspective();		
	}
	
	
	
	//******************************** Callback -> main thread methods *********************************//
	
	public final void onMapLoadComponents(boolean resumedFromPause) {
		navBridge.init(config);
	}
	
	/**
	 * This event comes from the map view, not from NavBridge; it is reported to callers as
	 * navigation init. The parameter is final because the Runnable captures it.
	 */
	public final void onMapRenderThreadInit(final boolean resumedFromPause) {
		if(navInitListener != null) {
			eventQueuer.queueMainThreadEvent(new Runnable() {
				public void run() {
					navInitListener.onNavigationInit(resumedFromPause);
				}
			});
		}
	}
	
	public final void onNavigationCameraActive(final boolean active) {
		if(navCameraActiveListener != null) {
			eventQueuer.queueMainThreadEvent(new Runnable() {
				public void run() {
					navCameraActiveListener.onNavCameraActive(active);
				}
			});
		}
	}
	
	/**
	 * Both bitmaps reach the listener as the same objects; nothing here copies or recycles them.
	 */
	public final void onManeuverIconGenerated(final int iconID, final Bitmap foreground, final Bitmap background) {
		if(maneuverIconListener != null) {
			eventQueuer.queueMainThreadEvent(new Runnable() {
				public void run() {
					maneuverIconListener.onManeuverIconGenerated(iconID, foreground, background);
				}
			});
		}
	}
	
	public final void onVehicleClicked() {
		if(vehicleTouchListener != null) {
			eventQueuer.queueMainThreadEvent(new Runnable() {
				public void run() {
					vehicleTouchListener.onVehicleClicked();
				}
			});
		}
	}
	
	/**
	 * Shares vehicleTouchListener with onVehicleClicked, so one listener receives both touch
	 * kinds.
	 */
	public final void onVehicleLongPressed() {
		if(vehicleTouchListener != null) {
			eventQueuer.queueMainThreadEvent(new Runnable() {
				public void run() {
					vehicleTouchListener.onVehicleLongPressed();
				}
			});
		}
	}
	
	
	/**
	 * These callbacks are delivered through the event queuer, not on the thread that raised them.
	 */
	public interface NavCameraActiveListener {
		public void onNavCameraActive(boolean active);
	}
	public interface VehicleTouchListener {
		public void onVehicleClicked();
		public void onVehicleLongPressed();
	}
	public interface NavInitListener {
		public void onNavigationInit(boolean fromPause);
	}
	public interface ManeuverIconListener {
		public void onManeuverIconGenerated(int iconId, Bitmap foregrond, Bitmap background);
	}
	
}
