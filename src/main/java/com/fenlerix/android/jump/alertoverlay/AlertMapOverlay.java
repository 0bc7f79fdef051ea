/*
 * Keeps the map's alert icons and alert route lines in step with the alert sets delivered by the
 * engine. attach registers for alert sets, zoom changes and country broadcasts. Each alert set
 * goes through updateAlerts, which filters it by the user's map settings, creates icon groups and
 * route displays for new alert ids, and drops those whose ids have left the set. The two maps
 * keyed by alert id are only touched inside synchronized methods. Zoom or country changes only
 * toggle the visibility of existing icon groups, and detach undoes the registrations and clears
 * everything drawn.
 */
package com.fenlerix.android.jump.alertoverlay;

import com.lordevia.alertsound.AlertSoundMapper;
import com.lordevia.service.android.SharedPreferencesSettings;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.broadcast.CountryServerUpdateBroadcastReceiver;
import com.fenlerix.android.app.broadcast.StringListener;
import com.fenlerix.android.jump.utils.MapLaunchStateFactory;
import com.fenlerix.android.jump.utils.MapPoiGeometry;
import com.fenlerix.android.jump.utils.PoiTypeNames;
import com.fenlerix.android.jump.view.component.MapOverlayGroup;
import com.fenlerix.android.jump.view.map.VellaVexMapView;
import com.fenlerix.android.jump.view.map.coords.LatLonArrays;
import com.fenlerix.library.common.listener.mappoi.AlertSetListener;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile.DisplayTypeMode;
import com.fenlerix.library.common.model.alertprofile.AlertMapDisplayProfile.IconDisplayType;
import com.fenlerix.library.common.model.guidance.GuidanceRouteDisplay;
import com.fenlerix.library.common.model.mappoi.MapPoiElementModel;
import com.fenlerix.library.common.model.mappoi.MapPoiModel;
import com.fenlerix.theme.ThemeManager;
import com.vellavex.maplib.MapViewSurface.MapZoomLevelListener;
import com.vellavex.maplib.annotation.Icon;
import com.vellavex.maplib.resource.Bitmap;
import com.vellavex.navlib.NavController;
import com.vellavex.navlib.RouteDisplay;
import com.rennorex.location.LatLon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Displays the alerts on the map as icons and route vectors, filtered by the user's
 * display settings and the alert map display profile.
 */

public final class AlertMapOverlay implements StringListener, AlertSetListener, MapZoomLevelListener {

    /**
     * Kept after detach and replaced by the next attach; it is only used while attached.
     */
    private NavController navController;
    /**
     * Set to null by detach; updateAlerts checks it before drawing anything.
     */
    private VellaVexMapView mapView;
    /**
     * Last country code received through onStringReceived; zoom refreshes do nothing while it is
     * still null.
     */
    private String countryCode;
    private boolean attached = false;
    /**
     * Starts at 16, is overwritten by attach and by every zoom change, and is compared against the
     * profile zoom thresholds.
     */
    private int zoomLevel = 16;
    private final SharedPreferencesSettings settings = CoyoteApplication.getInstance().getPreferences();
    /**
     * Built with this overlay as its StringListener; it is registered in attach and unregistered
     * in detach.
     */
    private CountryServerUpdateBroadcastReceiver countryUpdateReceiver = new CountryServerUpdateBroadcastReceiver(this);

    /**
     * One icon group per alert unique id, created once and recycled when the id leaves the alert
     * set.
     */
    private HashMap<String, MapOverlayGroup> iconOverlays = new HashMap<>();
    /**
     * One route line per alert unique id; after each update all values are handed to the
     * NavController together.
     */
    private HashMap<String, RouteDisplay> routeDisplays = new HashMap<>();

    /**
     * Does nothing if already attached, so repeated calls do not register listeners twice. The
     * zoom is read before registering for alerts, so the first alert set is checked against the
     * map's real zoom rather than the default 16.
     */
    public synchronized void attach(NavController navController, VellaVexMapView vellaVexMapView){
        if(!attached){
            this.mapView =vellaVexMapView;
            this.navController = navController;
            navController.clearRouteOverlay();
            vellaVexMapView.addZoomListener(this);
            this.attached = true;
            this.zoomLevel = navController.getZoomLevel();
            CoyoteApplication.getInstance().getEngine().registerAlertSetListener(this);
            CustomLocalBroadcastManager.getInstance().registerReceiver(countryUpdateReceiver,CountryServerUpdateBroadcastReceiver.getIntentFilter());
        }
    }

    /**
     * Listeners are unregistered first. clearOverlays must run before attached becomes false,
     * because it returns at once when not attached.
     */
    public synchronized void detach(){
        if(attached){
            this.mapView.removeZoomListener(this);
            CoyoteApplication.getInstance().getEngine().unregisterAlertSetListener(this);
            CustomLocalBroadcastManager.getInstance().unregisterReceiver(countryUpdateReceiver);
            clearOverlays();
            mapView = null;
            attached = false;
        }
    }

    public synchronized boolean isAttached(){
        return attached;
    }

    /**
     * Rebuilds the drawn state from a complete alert set: new ids get icons and a route line, ids
     * still present keep what they already have, and ids no longer present are removed. The
     * filtering removes entries from the caller's list itself.
     */
    private synchronized void updateAlerts(List<MapPoiModel> alerts){
        if (!attached || mapView == null){
            return;
        }
        // ids and currentPoiSet receive the same ids; ids decides which icon groups survive, and
        // currentPoiSet decides which route lines survive.
        Vector<String> ids = new Vector<>();
        CoyoteApplication coyoteApplication = CoyoteApplication.getInstance();
        AlertMapDisplayProfile alertDisplayProfile = coyoteApplication.getGuidanceService().getAlertMapDisplayProfile();
        ThemeManager themeManager = coyoteApplication.getThemeManager();
        List<String> currentPoiSet = new ArrayList<>();
        boolean allowAlertsDisplay = settings.getBoolean("display_map_alerts");
        boolean allowTrafficDisplay = settings.getBoolean("display_traffic_on_map");
        // With both settings off every alert is dropped. With alerts on and traffic off, only
        // alerts whose type counts as traffic are removed; with alerts off and traffic on, only
        // the non-traffic alerts are removed.
        if (!allowAlertsDisplay && !allowTrafficDisplay) {
            alerts.clear();
        }
        else {
            Iterator<MapPoiModel> it = alerts.iterator();
            while (it.hasNext()) {
                MapPoiModel alert = it.next();
                if ((!allowAlertsDisplay && !AlertSoundMapper.isTrafficAlert(alert.get_poiType())) || (!allowTrafficDisplay && AlertSoundMapper.isTrafficAlert(alert.get_poiType()))) {
                    it.remove();
                }
            }
        }
        // Profile values are looked up by alert type and the alert's own country code.
        for (MapPoiModel alert : alerts) {
            String id = alert.get_uniqueId();
            currentPoiSet.add(id);
            MapOverlayGroup overlay = iconOverlays.get(id);
            boolean contains = routeDisplays.containsKey(id);
            int poitype = alert.get_poiType();
            String poiCountryCode = alert.get_countryCode();
            IconDisplayType iconDisplayType = alertDisplayProfile.getIconDisplayType(
                                      poitype,
                                      poiCountryCode);
            boolean drawVector = alertDisplayProfile.isVectorVisible(DisplayTypeMode.MAP,
                                      poitype,
                                      poiCountryCode);
            boolean drawIcon = alertDisplayProfile.isIconVisible(DisplayTypeMode.MAP,
                                      poitype,
                                      poiCountryCode);
            List<LatLon> vectors = alert.get_vectors();
            // An existing group is left as it is, so later profile or theme changes do not reach
            // alerts already on the map.
            if (overlay == null) { // create icons if not already created
                overlay = new MapOverlayGroup(id, poitype);
                final int vectorCount = vectors != null ? vectors.size() : 0;
                // The group is stored even when no icon is drawn, so the id is not reconsidered on
                // the next update.
                if (drawIcon && iconDisplayType != IconDisplayType.NONE) {
                    String asset = PoiTypeNames.getPoiTypeName(poitype);
                    byte[] selectedBytes = themeManager.getImageBytes(asset);
                    String assetHover = PoiTypeNames.getArrowName(poitype);
                    byte[] arrow = themeManager.getImageBytes(assetHover);
                    List<MapPoiElementModel> elements = alert.get_elements();

                    // Icons at the start of the alert
                    if (iconDisplayType == IconDisplayType.BEGIN
                            || iconDisplayType == IconDisplayType.BOTH) {
                        // BEGIN and BOTH need at least one element. The icon sits on the first
                        // vector point when vectors exist, otherwise on point A of the first
                        // element, and the arrow is turned by that element's course.
                        MapPoiElementModel poiElement = elements.get(0);
                        short orientation = (short) poiElement.get_course();
                        double lat, lon;
                        if (vectorCount > 0) {
                            final LatLon firstVector = vectors.get(0);
                            lat = firstVector.latitude;
                            lon = firstVector.longitude;
                        } else {
                            lat = poiElement.get_latitudeA();
                            lon = poiElement.get_longitudeA();
                        }
                        // The arrow goes into the hover slot and the type icon into the normal
                        // slot; the end pair below uses the disabled and selected slots instead.
                        Bitmap bitmapHover = new Bitmap(mapView, assetHover, arrow);
                        Icon hoverIcon = new Icon(mapView, bitmapHover, 3,
                                lat, lon);
                        hoverIcon.setOrientation(orientation);
                        hoverIcon.setShadowVisible(false);
                        overlay.setHover(hoverIcon, bitmapHover);
                        Bitmap bitmap2 = new Bitmap(mapView, asset,
                                selectedBytes);
                        Icon selectedIcon = new Icon(mapView, bitmap2,
                                2, lat, lon);
                        selectedIcon.setShadowVisible(false);
                        overlay.setNormal(selectedIcon, bitmap2);
                    }
                    // Icons at the end of the alert
                    if (iconDisplayType == IconDisplayType.END
                         || iconDisplayType == IconDisplayType.BOTH) {
                        // Mirrors the start case using the last element and either the last vector
                        // point or point B.
                        MapPoiElementModel poiElement = elements.get(elements.size() - 1);
                        short orientation = (short) poiElement.get_course();
                        double lat, lon;
                        if (vectorCount > 0) {
                            final LatLon lastVector = vectors.get(vectorCount - 1);
                            lat = lastVector.latitude;
                            lon = lastVector.longitude;
                        } else {
                            lat = poiElement.get_latitudeB();
                            lon = poiElement.get_longitudeB();
                        }
                        Bitmap bitmapHover = new Bitmap(mapView, assetHover, arrow);
                        Icon hoverIcon = new Icon(mapView, bitmapHover, 3,
                                lat, lon);
                        hoverIcon.setOrientation(orientation);
                        hoverIcon.setShadowVisible(false);
                        overlay.setDisabled(hoverIcon, bitmapHover);
                        Bitmap bitmap2 = new Bitmap(mapView, asset,
                                selectedBytes);
                        Icon selectedIcon = new Icon(mapView, bitmap2,
                                2, lat, lon);
                        selectedIcon.setShadowVisible(false);
                        overlay.setSelected(selectedIcon, bitmap2);
                    }
                }
                // These values act as minimum zooms: a part is shown once the zoom is at or above
                // them. With a threshold of 14, zoom 16 shows it and zoom 12 hides it. Only the
                // normal and hover slots are toggled here.
                int iconMaxZoom = alertDisplayProfile.getMaxIconZoomLevel(DisplayTypeMode.MAP ,poitype,poiCountryCode);
                int vectorMaxZoom = alertDisplayProfile.getMaxVectorZoomLevel(DisplayTypeMode.MAP ,poitype,poiCountryCode);
                boolean iconZoomVisibility = iconMaxZoom <= zoomLevel;
                boolean vectorZoomVisibility = vectorMaxZoom <= zoomLevel;
                overlay.setNormalVisible(iconZoomVisibility);
                overlay.setHoverVisible(vectorZoomVisibility);
                iconOverlays.put(id, overlay);
            }
            // A route line is built once per id, and only when the profile makes the vector
            // visible on the map.
            if (!contains && drawVector) {
                final int vectorCount = vectors != null ? vectors.size() : 0;
                MapLaunchStateFactory appUtils = CoyoteApplication.getAppUtils();
                int color = appUtils.getPoiColor(poitype);
                double[] flatVectors;
                if (vectorCount > 0) {
                    flatVectors = LatLonArrays.toCoordinateArray(vectors);
                } else {
                    // if no element vectors have been defined, the alert it self is a vector
                    flatVectors = MapPoiGeometry.extractCoordinates(alert);
                }
                RouteDisplay routeDisplay = new RouteDisplay();
                routeDisplay.latLons = GuidanceRouteDisplay.convertLatLonToBuffer(
                        flatVectors);
                routeDisplay.priority = alertDisplayProfile.getOverlapPriority(poitype, poiCountryCode);
                routeDisplay.id = id;
                // size counts coordinate pairs, so a flattened array of 8 doubles gives 4 points.
                routeDisplay.size = flatVectors.length / 2;
                // The same threshold that controls the hover arrow's visibility.
                routeDisplay.zoomMin = alertDisplayProfile.getMaxVectorZoomLevel(DisplayTypeMode.MAP, poitype, poiCountryCode);
                routeDisplay.borderColor = appUtils.getBorderPoiColor(poitype);
                routeDisplay.color = color;
                routeDisplay.widthRatio = appUtils.getVectorPoiRatio(poitype);
                routeDisplays.put(id, routeDisplay);
            }
            ids.add(id);
        }
        // drop the vectors of alerts that are no longer in the set
        Iterator<Map.Entry<String, RouteDisplay>> iterator = routeDisplays.entrySet().iterator();
        while (iterator.hasNext()) {
            if (!currentPoiSet.contains(iterator.next().getKey())) {
                iterator.remove();
            }
        }
        // The whole remaining set replaces the route overlay each time, so lines built in earlier
        // updates are sent again.
        if (routeDisplays.size() > 0) {
            navController.setRouteOverlay(new ArrayList<>(routeDisplays.values()));
        } else {
            // No alert draws a vector any more, whether or not other alerts remain.
            routeDisplays.clear();
            navController.clearRouteOverlay();
        }
        // Groups whose ids are not in this update are recycled before being removed from the map.
        Iterator<Map.Entry<String, MapOverlayGroup>> overlayIterator = iconOverlays.entrySet().iterator();
        while (overlayIterator.hasNext()){
            Map.Entry<String, MapOverlayGroup> entry = overlayIterator.next();
            String key = entry.getKey();
            if (!ids.contains(key)){
                entry.getValue().recycle();
                overlayIterator.remove();
            }
        }
    }

    /**
     * Removes every route line and recycles every icon group; it uses navController, which only
     * attach sets, hence the attached check.
     */
    private synchronized void clearOverlays(){
        if (!attached) return;
        routeDisplays.clear();
        navController.clearRouteOverlay();
        Iterator<Map.Entry<String, MapOverlayGroup>> overlayIterator = iconOverlays.entrySet().iterator();
        while (overlayIterator.hasNext()){
            Map.Entry<String, MapOverlayGroup> entry = overlayIterator.next();
            entry.getValue().recycle();
            overlayIterator.remove();
        }
    }

    /**
     * Only icon groups are revisited, all with the last received country code, whereas
     * updateAlerts uses each alert's own country code. It returns while the country is unknown or
     * the overlay is detached.
     */
    private synchronized void refreshZoomVisibility(){
        if (countryCode == null || !attached) return;
        AlertMapDisplayProfile alertMapDisplayProfile = CoyoteApplication.getInstance().getGuidanceService().getAlertMapDisplayProfile();
        for(MapOverlayGroup overlayGroup : iconOverlays.values()){
            int maxIconZoomLevel = alertMapDisplayProfile.getMaxIconZoomLevel(DisplayTypeMode.MAP, overlayGroup.id, countryCode);
            int maxVectorZoomLevel =  alertMapDisplayProfile.getMaxVectorZoomLevel(DisplayTypeMode.MAP, overlayGroup.id, countryCode);
            if (maxIconZoomLevel <= zoomLevel){
                overlayGroup.setNormalVisible(true);
            }else{
                overlayGroup.setNormalVisible(false);
            }
            if (maxVectorZoomLevel <= zoomLevel){
                overlayGroup.setHoverVisible(true);
            }else{
                overlayGroup.setHoverVisible(false);
            }
        }
    }

    @Override
    public void onMapZoomLevelChanged(int newZoomLevel, boolean andCentered, boolean byDoubleClick) {
        // The zoom is stored even before a country is known, so later refreshes and newly created
        // icons use it.
        this.zoomLevel = newZoomLevel;
        refreshZoomVisibility();
    }

    @Override
    public void onStringReceived(String content) {
        // The country broadcast arrives as a plain string and becomes the country code for later
        // zoom refreshes.
        this.countryCode = content;
        refreshZoomVisibility();
    }

    /**
     * Both alert set callbacks treat their list as the complete current set; the size argument is
     * not used.
     */
    @Override
    public void onCurrentAlertset(int size, List<MapPoiModel> mapPoiModels) {this.updateAlerts(mapPoiModels);}

    @Override
    public void onAlertsetUpdated(int size, List<MapPoiModel> mapPoiModels) {
        this.updateAlerts(mapPoiModels);

    }
}
