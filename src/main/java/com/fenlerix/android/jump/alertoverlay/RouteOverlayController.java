/*
 * Draws alert overlays along a route. For each POI display that the engine derives from the route
 * points, it can send a coloured vector to the NavController and keep a group of start and end
 * arrow and POI icons, keyed by display id. attach registers the zoom listener, the guidance track
 * listener (in guidance mode only) and the country and live-zone broadcast receivers; detach
 * removes them and recycles every icon group. Route points arrive through updateRoute (in detail
 * mode only) or through guidance track updates, and they are kept so that onReset can redraw them.
 * Zoom and country changes only toggle the visibility of existing groups and never rebuild them.
 */
package com.fenlerix.android.jump.alertoverlay;

import com.lordevia.service.android.SharedPreferencesSettings;
import com.lordevia.poi.PoiFilter;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.utils.MapLaunchStateFactory;
import com.fenlerix.android.jump.utils.PoiTypeNames;
import com.fenlerix.android.jump.view.component.MapOverlayGroup;
import com.fenlerix.android.jump.view.map.VellaVexMapView;
import com.fenlerix.android.ui.broadcast.LiveZonesCountBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.ResetListener;
import com.fenlerix.library.common.listener.guidance.GuidanceTrackListener;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile.DisplayTypeMode;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile.IconDisplayType;
import com.fenlerix.library.common.model.guidance.GuidanceRouteDisplay;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.maplib.MapViewSurface.MapZoomLevelListener;
import com.vellavex.maplib.annotation.Icon;
import com.vellavex.maplib.resource.Bitmap;
import com.vellavex.navlib.NavController;
import com.vellavex.navlib.RouteDisplay;
import com.rennorex.location.GeoUtils;
import com.rennorex.location.LatLon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * compute the vectors and the icon and set them to the map
 */
public final class RouteOverlayController
        implements StringListener, ResetListener, GuidanceTrackListener, MapZoomLevelListener {

    private boolean attached = false;
    private VellaVexMapView mapView;
    private NavController navController;
    /**
     * Zoom level compared with each profile's minimum zoom. It is 16 until attach reads the
     * controller's level, and zoom callbacks update it afterwards.
     */
    private int zoomLevel = 16;
    /**
     * Stays null until the first country broadcast; refreshZoomVisibility does nothing while it is
     * null.
     */
    private String countryCode;
    private final SharedPreferencesSettings settings = CoyoteApplication.getInstance().getPreferences();
    private CountryServerUpdateBroadcastReceiver countryUpdateReceiver = new CountryServerUpdateBroadcastReceiver(this);
    private LiveZonesCountBroadcastReceiver liveZonesReceiver = new LiveZonesCountBroadcastReceiver(this);
    /**
     * Set by attach. GUIDANCE adds the track listener and allows the alert filter; DETAIL is the
     * only mode that updateRoute accepts.
     */
    private DisplayTypeMode displayMode;
    /**
     * Icon groups keyed by display id. A group survives a refresh while its id stays on the route,
     * so its icons are not rebuilt.
     */
    private HashMap<String, MapOverlayGroup> overlays = new HashMap<>();
    /**
     * Last route drawn, which onReset replays.
     */
    private ArrayList<LatLon> routePoints;


    public RouteOverlayController() {
    }


    /**
     * A call while already attached is ignored. Any previous route overlay is cleared before the
     * listeners are added.
     */
    public final synchronized void attach(NavController controller, VellaVexMapView map, DisplayTypeMode mode) {
        if (!attached) {
            this.mapView = map;
            this.navController = controller;
            navController.clearRouteOverlay();
            this.mapView.addZoomListener(this);
            attached = true;
            zoomLevel = controller.getZoomLevel();
            this.displayMode = mode;

            // if it is guidance
            if (displayMode == DisplayTypeMode.GUIDANCE) {
                CoyoteGuidance.getInstance().addTrackListener(this);
            }

            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            localBroadcastManager.registerReceiver(countryUpdateReceiver, CountryServerUpdateBroadcastReceiver.getIntentFilter());
            localBroadcastManager.registerReceiver(liveZonesReceiver, LiveZonesCountBroadcastReceiver.createIntentFilter());
        }
    }


    /**
     * clearOverlays runs while attached is still true because it does nothing otherwise; mapView
     * is nulled only after that, and navController is kept.
     */
    public final synchronized void detach() {
        if (attached) {
            mapView.removeZoomListener(this);
            if (displayMode == DisplayTypeMode.GUIDANCE) {
                CoyoteGuidance.getInstance().removeTrackListener(this);
            }
            CustomLocalBroadcastManager localBroadcastManager = CustomLocalBroadcastManager.getInstance();
            localBroadcastManager.unregisterReceiver(countryUpdateReceiver);
            localBroadcastManager.unregisterReceiver(liveZonesReceiver);
            clearOverlays();
            mapView = null;
            attached = false;
        }
    }


    public final synchronized boolean isAttached() {
        return attached;
    }


    public final void updateRoute(List<LatLon> route) {
        // Paint only in detail mode
        if (displayMode == DisplayTypeMode.DETAIL) {
            // Copying means later changes to the caller's list do not alter what onReset redraws.
            routePoints = new ArrayList<LatLon>(route);
            refreshOverlays(routePoints);
        }
    }


    /**
     * Update route display with a new guidance track
     */
    @Override
    public final void onGuidanceTrackUpdated(ArrayList<LatLon> route) {
        // Keeps the given list itself, without copying, for onReset.
        routePoints = route;
        refreshOverlays(route);
    }


    /**
     * refresh the whole overlays.
     * this is quite a heavy method
     */
    private final synchronized void refreshOverlays(ArrayList<LatLon> route) {
        // Calls that arrive before attach or after detach stop here.
        if (!attached || mapView == null) {
            // nothing to do
            return;
        }

        ArrayList<RouteDisplay> routeOverlays = new ArrayList<>();

        CoyoteApplication coyoteApplication = CoyoteApplication.getInstance();
        final MapLaunchStateFactory utils = CoyoteApplication.getAppUtils();

        // Ids of displays still on this route. After the loop, every group whose id is missing
        // from it is recycled.
        Vector<String> overlaysAlive = new Vector<>();

        // compute only if we have points
        if (route != null) {
            ArrayList<GuidanceRouteDisplay> poisListFromRoute = new ArrayList<>();
            final ThemeManager themeManager = coyoteApplication.getThemeManager();

            // Fill guidance displays list with points from new route
            coyoteApplication.getEngine().setRouteDisplay(route, poisListFromRoute, displayMode.ordinal());

            final AlertMapDisplayProfile displayProfile = coyoteApplication.getGuidanceService().getAlertMapDisplayProfile();

            // In guidance mode, when map alerts are disabled in settings, keep only the allowed POI types
            boolean displayAlerts = settings.getBoolean("display_map_alerts");

            // The filter applies only in guidance mode with the setting off; detail mode always
            // keeps every display.
            if(!displayAlerts && DisplayTypeMode.GUIDANCE == displayMode) {
                Iterator<GuidanceRouteDisplay> it = poisListFromRoute.iterator();
                while (it.hasNext()) {
                    if(!PoiFilter.isPoiAllowed(it.next().getPoiType())) {
                        it.remove();
                    }
                }
            }

            for (GuidanceRouteDisplay display : poisListFromRoute) {
                final String id = display.getId();
                final int id2 = display.getPoiType();
                final String country = display.getCountryCode();
                final List<LatLon> vector = display.getVR();
                final int vectorSize = vector.size();

                // vector
                if (displayProfile.isVectorVisible(displayMode, display.getPoiType(), display.getCountryCode()) && vectorSize >= 2) {
                    RouteDisplay display2 = new RouteDisplay();
                    display2.id = display.getId();
                    display2.color = utils.getPoiColor(id2);
                    display2.borderColor = utils.getBorderPoiColor(id2);
                    display2.latLons = display.getVRByteBuffer();
                    display2.size = display.getBuffSize();
                    // The value from getMaxVectorZoomLevel serves as the vector's minimum zoom,
                    // and the same value decides hover visibility below.
                    display2.zoomMin = displayProfile.getMaxVectorZoomLevel(displayMode, id2, country);
                    display2.priority = displayProfile.getOverlapPriority(id2, country);
                    display2.widthRatio = utils.getVectorPoiRatio(id2);

                    routeOverlays.add(display2);
                }

                // Icon
                MapOverlayGroup group = overlays.get(id);
                // An existing group is reused untouched; icons are built only for ids not yet in
                // the map.
                if (group == null && vectorSize >= 2) {
                    final IconDisplayType iconDisplay = displayProfile.getIconDisplayType(id2, country);

                    if (!displayProfile.isIconVisible(displayMode, id2, country) ||
                            iconDisplay == IconDisplayType.NONE) {
                        // No group is stored for a hidden icon, so this check runs again on every
                        // refresh while the id stays alive.
                        overlaysAlive.add(id);
                        continue;
                    }

                    String iconName = PoiTypeNames.getPoiTypeName(id2);
                    final byte[] ibyte = themeManager.getImageBytes(iconName);

                    String arrowName = PoiTypeNames.getArrowName(id2);

                    byte[] arrowbyte = themeManager.getImageBytes(arrowName);

                    // create new overlay in the map
                    group = new MapOverlayGroup(id, id2);

                    // add to map
                    if (iconDisplay == IconDisplayType.BEGIN || iconDisplay == IconDisplayType.BOTH) {
                        final LatLon p1 = vector.get(0);
                        final LatLon p2 = vector.get(1);
                        final double lat = p1.latitude;
                        final double lon = p1.longitude;

                        // Bearing from the first point to the second, truncated to whole degrees
                        // by the int cast.
                        final short orientation = (short) (int) GeoUtils.initialBearing(lat, lon, p2.latitude, p2.longitude);

                        final Bitmap bitmap = new Bitmap(mapView, arrowName, arrowbyte);
                        final Icon icon = new Icon(mapView, bitmap, 3, lat, lon);
                        icon.setOrientation(orientation);
                        icon.setShadowVisible(false);
                        group.setHover(icon, bitmap);

                        final Bitmap bitmap2 = new Bitmap(mapView, iconName, ibyte);
                        final Icon icon2 = new Icon(mapView, bitmap2, 2, lat, lon);
                        icon2.setShadowVisible(false);
                        group.setNormal(icon2, bitmap2);
                    }

                    // add end
                    if (iconDisplay == IconDisplayType.END ||
                            iconDisplay == IconDisplayType.BOTH) {
                        final LatLon p1 = vector.get(vectorSize - 1);
                        final LatLon p2 = vector.get(vectorSize - 2);
                        final double lat = p1.latitude;
                        final double lon = p1.longitude;

                        final short orientation = (short) (int) GeoUtils.initialBearing(p2.latitude, p2.longitude, lat, lon);

                        final Bitmap bitmap = new Bitmap(mapView, arrowName, arrowbyte);
                        final Icon icon = new Icon(mapView, bitmap, 3, lat, lon);
                        icon.setOrientation(orientation);
                        icon.setShadowVisible(false);
                        group.setDisabled(icon, bitmap);

                        final Bitmap bitmap2 = new Bitmap(mapView, iconName, ibyte);
                        final Icon icon2 = new Icon(mapView, bitmap2, 2, lat, lon);
                        icon2.setShadowVisible(false);

                        group.setSelected(icon2, bitmap2);
                    }

                    // set minzoom
                    final int minIconZoom = displayProfile.getMaxIconZoomLevel(displayMode, id2, country);
                    final int minVectorZoom = displayProfile.getMaxVectorZoomLevel(displayMode, id2, country);

                    // For example, at zoom 14 an icon minimum of 15 hides the normal icon, while a
                    // vector minimum of 12 shows the hover arrow. Only the normal and hover slots
                    // get a visibility setting here.
                    final boolean show = minIconZoom <= zoomLevel;
                    final boolean vshow = minVectorZoom <= zoomLevel;

                    group.setNormalVisible(show);
                    group.setHoverVisible(vshow);

                    overlays.put(id, group);
                }

                overlaysAlive.add(id);
            }
        }

        // remove all 'dead' overlays.
        Iterator<Map.Entry<String, MapOverlayGroup>> it = overlays.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, MapOverlayGroup> entry = it.next();
            // Vector.contains scans the list, so this step costs the number of groups times the
            // number of live ids.
            if (!overlaysAlive.contains(entry.getKey())) {
                entry.getValue().recycle();
                it.remove();
            }
        }

        // send all to the map
        navController.setRouteOverlay(routeOverlays);
    }


    /**
     * recycle and dispose all the overlays, and remove the overlays
     */
    private synchronized void clearOverlays() {
        // The clear and recycle steps happen only while attached.
        if (attached) {
            navController.clearRouteOverlay();

            Iterator<Map.Entry<String, MapOverlayGroup>> it = overlays.entrySet().iterator();
            while (it.hasNext()) {
                it.next().getValue().recycle();
                it.remove();
            }
        }
    }

    private synchronized void refreshZoomVisibility() {
        // update the visibility of the existing overlays for the current zoom level
        if (countryCode == null || !attached) {
            return;
        }

        final AlertMapDisplayProfile profile = CoyoteApplication.getInstance().getGuidanceService().getAlertMapDisplayProfile();

        for (MapOverlayGroup overlay : overlays.values()) {
            int minIconZoom = profile.getMaxIconZoomLevel(displayMode, overlay.id, countryCode);
            int minVectorZoom = profile.getMaxVectorZoomLevel(displayMode, overlay.id, countryCode);
            if (minIconZoom <= zoomLevel) {
                overlay.setNormalVisible(true);
            } else {
                overlay.setNormalVisible(false);
            }
            if (minVectorZoom <= zoomLevel) {
                overlay.setHoverVisible(true);
            } else {
                overlay.setHoverVisible(false);
            }
        }
    }


    @Override
    public final void onMapZoomLevelChanged(int currentLevel, boolean gmapLevelChanged, boolean mapLevelChanged) {
        // Stored even when not attached, so the next build compares against it.
        this.zoomLevel = currentLevel;
        // refresh the whole overlays (icon that was visible while it is too far, not anymore)
        refreshZoomVisibility();
    }


    @Override
    public final void onStringReceived(String countryCode) {
        // country code just changed => refresh zoom display (because it uses countryCode)
        this.countryCode = countryCode;
        refreshZoomVisibility();
    }

    @Override
    public final void onReset() {
        // refresh the route overlays
        refreshOverlays(routePoints);
    }
}
