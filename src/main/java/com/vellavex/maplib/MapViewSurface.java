/*
 * Presents a map engine view on top of GEViewSurface. The constructor creates a MapBridge and
 * gives it the display density, screen size and device model through preInit. initMap stores a
 * LaunchState and starts the engine view, and the engine's load-components callback then passes
 * the renderer bridge and that LaunchState to MapBridge.init and builds the item and cache
 * bridges. Public map controls forward to MapBridge. Map events arriving through the MapListener
 * methods are re-posted through the EventQueuer onto the main thread for whichever app listener is
 * registered.
 */
package com.vellavex.maplib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.vellavex.maplib.util.MapItemBridge;

/**
 * Each MapListener callback below checks its listener field, and when one is set, queues a
 * Runnable on the main thread that calls it.
 */
public class MapViewSurface extends GEViewSurface implements MapListener {


    /**
     * Listener fields start null and are set only by the matching setters; while a field is null
     * its events are dropped and nothing is queued.
     */
    MapInitListener mapInitListener;
    private MapRenderThreadInitListener mapRenderThreadInitListener;
    private MapLoadComponentsListener mapLoadComponentsListener;
    MapTapListener mapTapListener;
    MapLongPressListener mapLongPressListener;
    MapTouchAnimationsListener mapTouchAnimationsListener;
    MapViewListener mapViewListener;
    MapZoomLevelListener mapZoomLevelListener;
    MapOverheadPerspectiveListener mapOverheadPerspectiveListener;

    public MapViewSurface(Context context, EventQueuer eventQueuer) {
        super(context, eventQueuer);
        initMapBridge( context);
    }

    public MapViewSurface(Context context, AttributeSet attrs, EventQueuer eventQueuer) {
        super(context, attrs, eventQueuer);
        // In the layout editor no bridge is created, so mapBridge stays null and the delegate
        // methods below have nothing to forward to.
        if(!this.isInEditMode()) {
            initMapBridge( context);
        }
    }
    private void initMapBridge(final Context context) {
        mapBridge = new MapBridge(this, this);

        // The sizes come from the default display's metrics, so they are the whole screen's
        // pixels, not this view's measured size.
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        final int densityDpi = metrics.densityDpi;
        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;
        mapBridge.preInit(densityDpi, widthPixels, heightPixels, android.os.Build.MODEL, android.os.Build.DEVICE);
    }

    /**
     * Written by initMap and read in onEngineLoadComponents, where it is handed to MapBridge.init.
     */
    private LaunchState launchState;


    /**
     * The LaunchState is stored before initGEView starts the engine, so it is already set when the
     * load-components callback passes it on.
     */
    public void initMap(LaunchState launchState) {
        this.launchState = launchState;
        initGEView();
    }

    public void debugThreadInterrupt() {
        mapBridge.debugThreadInterrupt();
    }

    @Override
    public void onEngineLoadComponents(final boolean resumingFromPause) {
        super.onEngineLoadComponents( resumingFromPause);
        // Runs after the superclass has loaded its components, so renderer.getBridge() is
        // available. The item and cache bridges are rebuilt on every call, including when
        // resumingFromPause is true, which replaces any earlier instances returned by the getters.
        mapBridge.init(this.renderer.getBridge(), launchState);
        mapItemBridge = new MapItemBridge(this);
        cacheBridge = new CacheBridge();
        cacheBridge.init(this);
        // The listener is called last, directly in this callback rather than queued, so it can
        // already use all three bridges.
        if (mapLoadComponentsListener != null) {
            mapLoadComponentsListener.onMapLoadComponents( resumingFromPause);
        }
    }

    @Override
    public void onEngineInitialized(final boolean resumingFromPause) {
        super.onEngineInitialized( resumingFromPause);

        // Called directly from the engine callback, unlike mapInitListener below, which is
        // deferred to the main thread.
        if (mapRenderThreadInitListener != null) {
            mapRenderThreadInitListener.onMapRenderThreadInit( resumingFromPause);
        }

        if (mapInitListener != null) {

            // resumingFromPause is final so the anonymous Runnable can capture it for the later
            // main-thread call.
            this.eventQueuer.queueMainThreadEvent(new Runnable() {
                public void run() {
                    mapInitListener.onMapInit( resumingFromPause);
                }
            });
        }

    }

    public void setMapInitListener(MapInitListener mapInitListener) {
        this.mapInitListener = mapInitListener;
    }
    public void setMapRenderThreadInitListener(MapRenderThreadInitListener mapRenderThreadInitListener) {
        this.mapRenderThreadInitListener = mapRenderThreadInitListener;
    }
    public void setMapLoadComponentsListener(MapLoadComponentsListener mapLoadComponentsListener) {
        this.mapLoadComponentsListener = mapLoadComponentsListener;
    }


    public void setMapTapListener(MapTapListener mapTapListener) {
        this.mapTapListener = mapTapListener;
    }

    public void setMapLongPressListener(MapLongPressListener mapLongPressListener) {
        this.mapLongPressListener = mapLongPressListener;
    }

    public void setMapTouchAnimationsListener(MapTouchAnimationsListener mapTouchAnimationsListener) {
        this.mapTouchAnimationsListener = mapTouchAnimationsListener;
    }

    public void setMapViewListener(MapViewListener mapViewListener) {
        this.mapViewListener = mapViewListener;
    }
    public void setMapZoomLevelListener(MapZoomLevelListener mapZoomLevelListener) {
        this.mapZoomLevelListener = mapZoomLevelListener;
    }
    public void setMapOverheadPerspectiveListener(MapOverheadPerspectiveListener mapOverheadPerspectiveListener) {
        this.mapOverheadPerspectiveListener = mapOverheadPerspectiveListener;
    }



    /**
     * mapBridge exists from construction, except in edit mode. mapItemBridge and cacheBridge stay
     * null until the first onEngineLoadComponents call.
     */
    private MapBridge mapBridge;
    public final MapBridge getMapBridge() {
        return mapBridge;
    }
    private MapItemBridge mapItemBridge;
    public final MapItemBridge getMapItemBridge() {
        return mapItemBridge;
    }
    private CacheBridge cacheBridge;
    public final CacheBridge getCacheBridge() {
        return cacheBridge;
    }


    public void addFontFace(String filename) {
        mapBridge.addFontFace(filename);
    }
    public void setNightMode(boolean nightMode) {
        mapBridge.setNightMode(nightMode);
    }
    public void setMarginPixels(int left, int top, int right, int bottom) {
        mapBridge.setMarginPixels(left, top, right, bottom);
    }
    public void setMapOrientation(MapOrientation mapOrientation, boolean sendEvent) {
        mapBridge.setMapOrientation(mapOrientation, sendEvent);
    }
    public void zoomStep(boolean zoomIn) {
        mapBridge.zoomStep(zoomIn);
    }
    public void togglePerspective() {
        mapBridge.togglePerspective();
    }
    public void setTrafficEnabled(boolean enabled, boolean fade) {
        mapBridge.setTrafficEnabled(enabled, fade);
    }
    public void setAlertEnabled(boolean enabled, boolean fade) {
        mapBridge.setAlertEnabled(enabled, fade);
    }
    public void setPOIEnabled(boolean enabled, boolean fade) {
        mapBridge.setPOIEnabled(enabled, fade);
    }
    public void setSatelliteEnabled(boolean enabled, boolean fade) {
        mapBridge.setSatelliteEnabled(enabled, fade);
    }
    public void setDisplayRoadNames(boolean enabled) {
        mapBridge.setDisplayRoadNames(enabled);
    }
    public void setPerspectiveRatio(float ratio) { mapBridge.setPerspectiveRatio(ratio); }
    public void setCompassVisible(boolean visible) {
        mapBridge.setCompassVisible(visible);
    }
    public void setCompassPositionRatios(float x, float y) { mapBridge.setCompassPositionRatios(x,y); }
    public void getMapFocalPoint(float[] result) {
        // A null or too-short array returns silently and leaves the caller's array untouched. At
        // least two floats are required before MapBridge fills it.
        if(result==null || result.length<2) return;
        mapBridge.getMapFocalPoint(result);
    }
    public void getMapBoundingBox(float[] result) {
        // The bounding box needs room for four floats. Anything smaller is ignored without an
        // error.
        if(result==null || result.length<4) return;
        mapBridge.getMapBoundingBox(result);
    }
    public int getZoomLevelToFitRegionCoordinates(double minX, double minY, double maxX, double maxY) {
        // The region is passed straight through as minimum and maximum corners.
        return mapBridge.getZoomLevelForBoundingBox(minX, minY, maxX, maxY);
    }
    // Converts a center point and extents into the corner coordinates of the region.
    public int getZoomLevelToFitRegionCenterExtents(double centerX, double centerY, double width, double height) {
        // For example, center (10, 20) with width 4 and height 2 becomes corners (8, 19) to (12,
        // 21), since half of each extent is subtracted and added.
        return mapBridge.getZoomLevelForBoundingBox(centerX-width*.5d, centerY-height*.5d, centerX+width*.5d, centerY+height*.5d);
    }

    @Override
    public void onMapTap() {
        if(mapTapListener!=null)
        {
            // The event is forwarded only if a listener was registered before it arrived.
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                mapTapListener.onMapTap();
                }
            });
        }

    }

    @Override
    public void onMapLongPress(final float lon, final float lat, final float x, final float y) {
        if(mapLongPressListener!=null)
        {
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                    // The engine supplies lon, lat, x, y, but the listener receives screen x and y
                    // first, then lon and lat.
                    mapLongPressListener.onMapLongPress( x, y, lon, lat);
                }
            });
        }

    }
    @Override
    public void onMapTouch(final float x, final float y) {
        if(mapTouchAnimationsListener!=null)
        {
            // Touch updates and touch-finished share one listener, so both are skipped together
            // when it is unset.
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                    mapTouchAnimationsListener.onMapTouch( x, y);
                }
            });
        }
    }
    @Override
    public void onMapTouchFinished() {
        if(mapTouchAnimationsListener!=null)
        {
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                    mapTouchAnimationsListener.onMapTouchFinished();
                }
            });
        }

    }


    @Override
    public void onViewChange(final float longitude, final float latitude, final int zoomLevel, final float yaw, final float perspectiveRatio) {
        if(mapViewListener!=null)
        {
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                    // The order is rearranged for the listener. Latitude comes before longitude,
                    // and perspectiveRatio is placed before yaw, unlike the engine callback's
                    // order.
                    mapViewListener.onMapViewChanged( latitude, longitude, zoomLevel, perspectiveRatio, yaw);
                }
            });
        }
    }

    @Override
    public void onZoomLevelChange(final int newZoomLevel, final boolean canZoomIn, final boolean canZoomOut) {
        if(mapZoomLevelListener!=null)
        {
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                    // The canZoomIn and canZoomOut flags are passed through unchanged with the new
                    // level.
                    mapZoomLevelListener.onMapZoomLevelChanged( newZoomLevel, canZoomIn, canZoomOut);
                }
            });
        }

    }

    @Override
    public void onOverheadPerspectiveChange(final boolean isOverheadPerspective) {
        if(mapOverheadPerspectiveListener!=null)
        {
            eventQueuer.queueMainThreadEvent(new Runnable() {
                @Override
                public void run() {
                    // The engine's boolean is forwarded as is, with no tracking of the previous
                    // state.
                    mapOverheadPerspectiveListener.onMapOverheadPerspectiveChange( isOverheadPerspective);
                }
            });
        }

    }

    public void setNorthUp(boolean northUp) {
        // Like the other controls, this only forwards to MapBridge and keeps no north-up state
        // here.
        mapBridge.setNorthUp(northUp);
    }


    /**
     * Among the listener interfaces, only the render-thread-init and load-components callbacks are
     * invoked synchronously. Every other interface here is called from a Runnable on the main
     * thread.
     */
    public interface MapInitListener {
        void onMapInit(final boolean resumingFromPause);
    }
    public interface MapLoadComponentsListener {
        void onMapLoadComponents(boolean resumingFromPause);
    }
    public interface MapRenderThreadInitListener {
        void onMapRenderThreadInit(final boolean resumingFromPause);
    }


    public interface MapTapListener {
        void onMapTap();
    }

    public interface MapLongPressListener {
        /**
         * Screen coordinates come first and geographic ones second, matching the reordered call in
         * onMapLongPress.
         */
        void onMapLongPress(float x, float y, float lon, float lat);
    }
    public interface MapTouchAnimationsListener {
        void onMapTouch(float x, float y);
        void onMapTouchFinished();
    }
    public interface MapViewListener {
        /**
         * Latitude precedes longitude here, the reverse of onViewChange's parameters.
         */
        void onMapViewChanged(float lat, float lon, int zoomLevel, float perspectiveRatio, float yaw);
    }
    public interface MapZoomLevelListener {
        void onMapZoomLevelChanged(int zoom, boolean canZoomIn, boolean canZoomOut);
    }
    public interface MapOverheadPerspectiveListener {
        void onMapOverheadPerspectiveChange(boolean isOverheadPerspective);
    }
}
