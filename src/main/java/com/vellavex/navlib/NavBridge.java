package com.vellavex.navlib;

import android.graphics.Bitmap;

import com.vellavex.maplib.MapViewSurface;

import java.nio.ByteBuffer;
import java.util.List;

/** 
 * Java interface to the native navigation component.
 * Calls that change the map state are queued as events on the associated {@link MapViewSurface}
 * and forwarded to the native side from there.
 * */
public final class NavBridge {
	
	/** Native pointer, do not manually change **/
	int ptr=0;
	
	/**
	 * Refers to the bridge itself so nativeInit can pass it to the native side as the object that
	 * JNI callbacks are invoked on.
	 */
	private NavBridge self=this;
	
	private MapViewSurface mapView;
	private NavListener delegate;
	
	/**
	 * Constructor
	 * @param mapView View this NavBridge is associated with
	 * @param delegate Navigation module responder
	 * */
	public NavBridge(MapViewSurface mapView, NavListener delegate) {
		this.mapView=mapView;
		this.delegate=delegate;
		
		// The native object is created before init, so every later call uses a handle that already
		// exists. The int handle is only valid while that native object is alive.
		ptr=nativeConstruct();
	}
	
	/**
	 * @param config - A NavConfig object
	 */
	public final void init(final NavConfig config) {
		// Runs on the caller's thread rather than through queueEvent, so it reaches native code
		// before any queued event. Init should be called before the asynchronous setters are used.
		nativeInit(ptr, self, mapView.getMapBridge().getCPtr(), config);
	}
	
	/**
	 * Sets the nav camera active or inactive asynchronously
	 * @param navCameraActive Whether the navigation camera is active
	 * @param keepCurrentZoom Whether to keep the current zoom level
	 */
	public final void setNavigationCameraActive(final boolean navCameraActive, final boolean keepCurrentZoom) {
		// All map-changing calls go through the surface's event queue. They run later, on whatever
		// thread services that queue, and in the order they were queued.
		mapView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeSetNavigationCameraActive(ptr,navCameraActive,keepCurrentZoom);
			}
		});
	}
	
	/** Posts an update to the vehicle asynchronously
	 * @param vu A  VehicleUpdate object
	 **/
	public final void updateVehicle(final VehicleUpdate vu) {
		mapView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeUpdateVehicle(ptr,vu);
			}
		});
	}
	
	/** 
	 * Enables/disables vehicle icon pulsing.
	 * @param should_pulse True if vehicle should start pulsing
	 */
	public final void setPulseVehicle(final boolean should_pulse) {
        mapView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetPulseVehicle(ptr,should_pulse);
            }
        });	    
	}
	
	/** 
	 * Enables/disables clicking the vehicle icon.
	 * @param enabled True if vehicle should be able to be clicked
	 */
	public final void SetVehicleClickEnabled(final boolean enabled) {
		mapView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeSetVehicleClickEnabled(ptr, enabled);
			}
		});	
	}
	
	/** 
	 * Sets whether the map will auto zoom
	 * @param enabled True to enabled auto zoom
	 * */
	public final void setAutoZoomEnabled(final boolean enabled) {
		mapView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				nativeSetAutoZoomEnabled(ptr,enabled);
			}
		});
	}
	
	/**Sets whether to automatically switch between day and night mode
	 * @param enabled True to enable auto day/night mode switching
	 */
	public final void setAutoDayNightMode(final boolean enabled) {
		mapView.queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeSetAutoDayNightMode(ptr,enabled);
			}
		});
	}
	
	/**Passes a new route to the native side asynchronously
	 * @param scratchBuffer Direct buffer containing the lon/lat values of the route
	 * @param first Index of the first point
	 * @param num_points Number of points
	 * @param isComplete True if the route is complete
	 * @param routeOverviewActive Whether to display the route overview, see {@link #displayRouteOverview(float, float)}
	 * @param overviewWidthScale Width ratio of the route overview
	 * @param overviewHeightScale Height ratio of the route overview
	 * */
	public final void setNewRoute(final ByteBuffer scratchBuffer,
	                               final int first,
	                               final int num_points,
	                               final boolean isComplete,
	                               final boolean routeOverviewActive,
	                               final float overviewWidthScale,
	                               final float overviewHeightScale) {	
		// The native side reads the buffer's memory directly, so it must be a direct buffer. This
		// is checked only when assertions are enabled.
		assert scratchBuffer.isDirect();
		// The buffer is captured by reference and read when the event runs. Its contents must not
		// be overwritten until then.
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeSetNewRoute(ptr,
	                               scratchBuffer,
	                               first,
	                               num_points,
	                               isComplete,
	                               routeOverviewActive,
	                               overviewWidthScale,
	                               overviewHeightScale);
			}
		});
	}
	
	/** Sets the routeOverlay asynchronously
	 * @param routeDisplays A List of RouteDisplay objects
	 * */
	public final void setRouteOverlay(final List<RouteDisplay> routeDisplays) {	
		// The list is captured by reference. Changes made to it before the event runs are what the
		// native side will see.
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeSetRouteOverlay(ptr, routeDisplays);
			}
		});
	}
	
	/**Clears the routeOverlay on the native side */
	public final void clearRouteOverlay() {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeClearRouteOverlay(ptr);
			}
		});
	}
	
	/** Asynchronously sets the zoom level
	 * @param zoomLevel Zoom level
	 * */
	public final void setZoomLevel(final int zoomLevel) {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeSetZoomLevel(ptr, zoomLevel);
			}
		});
	}
	
	/** 
	 * Returns current zoom level.
	 * @return zoom level
	 * */
	public final int getZoomLevel(){
		// This is read synchronously, not queued. The value may not yet include a pending
		// setZoomLevel or highlightManeuver call.
		return nativeGetZoomLevel(ptr);
	}
	
	/**Clears the route asynchronously. */
	public final void clearRoute() {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeClearRoute(ptr);
			}
		});
	}
	
	/** Sets the destination asynchronously
	 * @param destLat Latitude of destination
	 * @param destLon Longitude of destination
	 **/
	public final void setDestination(final float destLat, final float destLon) {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeSetDestination(ptr, destLat, destLon);
			}
		});
	}
	
	/**
	 * Removes the current destination asynchronously
	 */
	public final void clearDestination() {
	    mapView.queueEvent(new Runnable(){
            @Override
            public void run() {
                nativeClearDestination(ptr);
            }
        });
	}
	
	/**Highlights a maneuver asynchronously
	 * @param lat Latitude of maneuver point
	 * @param lon Longitude of maneuver point
	 * @param heading Entry angle at maneuver in degrees
	 * @param duration Animation duration in seconds
	 * @param keepCurrentZoom Whether to keep the current zoom level
	 * @param zoomLevel New zoom level
	 * @param slideTooFast Passed on to the native side
	 **/
	public final void highlightManeuver(final double lat, final double lon, final float heading, final float duration, final boolean keepCurrentZoom, final int zoomLevel, final boolean slideTooFast) {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeHighlightManeuver(ptr, lat, lon, heading, duration, keepCurrentZoom, zoomLevel, slideTooFast);
			}
		});
	}
	
	/**
	 * Displays the route overview asynchronously.
	 * @param route_overview_margin_x Display margin scale of the width
	 * @param route_overview_margin_y Display margin scale of the height
	 * */
	public final void displayRouteOverview(final float route_overview_margin_x, final float route_overview_margin_y) {	
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeDisplayRouteOverview(ptr,route_overview_margin_x, route_overview_margin_y);
			}
		});
	}
	
	/**
	 * Supplies maneuver icon config info
	 * @param dim Width/height of generated bitmap
	 * @param colorImages Whether to color the icon; must be true
	 * @param dualLayered Whether icons are generated with two layers
	 * @param primaryRGB Primary color
	 * @param secondaryRGB Secondary color
	 * @param outlineRGB Outline color
	 * @param navArrowPath Path of the navigation arrow images
	 * */
	public final void configureManeuverIcons(final int dim, final boolean colorImages, final boolean dualLayered, final int primaryRGB, final int secondaryRGB, final int outlineRGB, final String navArrowPath) {
		// Only colored icons are accepted. This is enforced only when assertions are enabled.
		assert colorImages;
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeConfigureManeuverIcons(ptr, dim, colorImages, dualLayered, primaryRGB, secondaryRGB, outlineRGB, navArrowPath);
			}
		});
	}
	
	/**
	 * Request a specific maneuver icon asynchronously
	 * @param iconId Id of the requested icon
	 * */
	public final void requestManeuverIcon(final int iconId) {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeRequestManeuverIcon(ptr, iconId);
			}
		});
	}
	
	/**
	 * Toggles the map perspective asynchronously
	 * */
	public final void togglePerspective() {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeTogglePerspective(ptr);
			}
		});
	}
	
	/**
	 * @param map_properties Map properties
	 * @param cursor_path Resource path of cursor
	 * @param arrow_path Resource path of arrow
	 */
	public final void updateMapPropertiesAndPaths(final String map_properties, final String cursor_path, final String arrow_path) {
		mapView.queueEvent(new Runnable(){
			@Override
			public void run() {
				nativeUpdateMapPropertiesAndPaths(ptr, map_properties, cursor_path, arrow_path);
			}
		});
	};
	
	/**
	 * JNI callback
	 */
	public final void jniOnNavigationCameraActive(boolean navCameraActive) {
		// Invoked from native code. The delegate is called on whichever thread native code uses,
		// so the listener handles any move to the UI thread itself.
		delegate.onNavigationCameraActive(navCameraActive);
	}
	
	/**
	 * JNI callback
	 * @param requestId
	 * @param backing_buffer - A ByteBuffer that has been filled with image data
	 * @param dim - Image is 'dim' pixels wide and tall. 
	 * @param colorImages - Whether the image provided is colored
	 * @param dualLayered - Whether a second layer image is provided
	 */
	public final void jniOnManeuverIconCompleted(int requestId, ByteBuffer backing_buffer,
			 int dim, boolean colorImages, boolean dualLayered) {
		// The buffer is expected to hold at least dim*dim*4 bytes of ARGB_8888 pixels. For
		// example, dim 64 needs 16384 bytes; copyPixelsFromBuffer throws if there are fewer.
		Bitmap result1 = Bitmap.createBitmap(dim,dim,Bitmap.Config.ARGB_8888);
		result1.copyPixelsFromBuffer(backing_buffer);
		Bitmap result2 = null;
		if( dualLayered ) {
			result2 = Bitmap.createBitmap(dim,dim,Bitmap.Config.ARGB_8888);
			// copyPixelsFromBuffer advances the buffer's position, so the second layer is read
			// from the bytes right after the first. For dim 64 that is bytes 16384 through 32767,
			// which makes 2*dim*dim*4 bytes in total.
			result2.copyPixelsFromBuffer(backing_buffer);
		}
		// The second bitmap is null when dualLayered is false.
		delegate.onManeuverIconGenerated(requestId, result1, result2);
	}
	
	/** 
	 * JNI call back to notify when the user clicks the vehicle 
	 */
	public final void jniOnVehicleClicked() {
	    delegate.onVehicleClicked();
	}
	
	/** 
	 * JNI call back to notify when the user long press on the vehicle 
	 */
	public final void jniOnVehicleLongPressed() {
	    delegate.onVehicleLongPressed();
	}
	
	/**
	 * This is the only public native method. It is static and needs no bridge instance.
	 */
	public static native void nativeSetUpBreakpad(String folder_path);
	private static native int nativeGetZoomLevel(int ptr);
	/**
	 * The map handle is taken from the MapViewSurface's bridge, which ties this navigation object
	 * to that map's native state.
	 */
	private static native void  nativeInit(int ptr, NavBridge bridge, int mapViewStaticPtr, NavConfig configRef);
	private static native int nativeConstruct();
	static native void nativeSetNavigationCameraActive(int ptr, boolean navCameraActive, boolean keepCurrentZoom);
	static native void nativeUpdateVehicle(int ptr, VehicleUpdate update);
	static native void nativeSetVehicleClickEnabled(int ptr, boolean enabled);
	static native void nativeSetPulseVehicle(int ptr, boolean should_pulse);
	static native void nativeSetAutoZoomEnabled(int ptr, boolean enabled);
	static native void nativeSetAutoDayNightMode(int ptr, boolean enabled);
	static native void nativeSetNewRoute(int ptr, ByteBuffer fCoords, int passed_index, int num_points, boolean isComplete, boolean routeOverviewActive, float overviewWidthScale, float overviewHeightScale);
	static native void nativeSetRouteOverlay(int ptr, List<RouteDisplay> overlay);
	static native void nativeClearRouteOverlay(int ptr);
	static native void nativeSetZoomLevel(int ptr, int zoomLevel);
	static native void nativeClearRoute(int ptr);
	static native void nativeSetDestination(int ptr, float destLat, float destLon);
	static native void nativeClearDestination(int ptr);
	static native void nativeHighlightManeuver(int ptr, double lat, double lon, float heading, float duration, boolean keepCurrentZoom, int zoomLevel, boolean slideTooFast);
	static native void nativeDisplayRouteOverview(int ptr, float route_overview_margin_x, float route_overview_margin_y);
	static native void nativeConfigureManeuverIcons(int ptr, int dim, boolean colorImages, boolean dualLayered, int primaryRGB, int secondaryRGB, int outlineRGB, String navArrowPath);
	static native void nativeRequestManeuverIcon(int ptr, int iconId);
	static native void nativeTogglePerspective(int ptr);
	static native void nativeUpdateMapPropertiesAndPaths(int ptr, String map_properties, String cursor_path, String arrow_path);

}
