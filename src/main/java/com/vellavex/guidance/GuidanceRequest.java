/*
 * Carries everything one guidance request needs: how positions are obtained (mode, origin, device,
 * sensor log and simulation speed), the destination waypoint, the locale and units, and the hybrid
 * modes for routing and for spoken prompts. Objects start empty apart from the GPS mode and are
 * filled in through setters. The copy constructor lets a caller derive a changed request without
 * touching the original's own fields.
 */
package com.vellavex.guidance;

import com.vellavex.maplib.HybridMode;
import com.vellavex.navigation.platform.sensor.GpsDevice;
import com.vellavex.route.RouteMode;
import com.vellavex.route.RouteOption;
import com.vellavex.route.Units;
import com.priretia.routing.model.Waypoint;

import java.util.Set;

/** A request for turn-by-turn guidance to a destination. */
public class GuidanceRequest {
    /**
     * Stays GPS unless setMode is called; every other field starts null, or 0 for simulationSpeed.
     */
    private PositionMode mode = PositionMode.GPS;
    private Waypoint route;
    private GpsFix origin;
    private int simulationSpeed;
    private String sensorLogName;
    private GpsDevice device;
    private String locale;
    private HybridMode routeHybridMode;
    private HybridMode ttsHybridMode;
    private Units units;
    private RouteMode routeMode;
    private Set<RouteOption> routeOptions;
    /** the id of the route, sent along with the route requests */
    public String destination;

    public GuidanceRequest() {
    }

    /**
     * Copies field by field, so both requests share the same waypoint, origin, device and
     * routeOptions set; a change made to that set through one request shows in the other.
     */
    public GuidanceRequest(GuidanceRequest other) {
        mode = other.mode;
        route = other.route;
        origin = other.origin;
        simulationSpeed = other.simulationSpeed;
        sensorLogName = other.sensorLogName;
        device = other.device;
        locale = other.locale;
        routeHybridMode = other.routeHybridMode;
        ttsHybridMode = other.ttsHybridMode;
        units = other.units;
        routeMode = other.routeMode;
        routeOptions = other.routeOptions;
        // The public destination string is copied as well, separately from the waypoint held in
        // route.
        destination = other.destination;
    }

    public PositionMode getMode() { return mode; }
    public void setMode(PositionMode mode) { this.mode = mode; }
    /** the destination */
    public Waypoint getRoute() { return route; }
    /**
     * Stores the waypoint that getRoute returns; the parameter's name differs from the field it
     * fills.
     */
    public void setRoute(Waypoint destination) { route = destination; }
    public GpsFix getOrigin() { return origin; }
    public void setOrigin(GpsFix origin) { this.origin = origin; }
    public int getSimulationSpeed() { return simulationSpeed; }
    public void setSimulationSpeed(int speed) { simulationSpeed = speed; }
    public String getSensorLogName() { return sensorLogName; }
    public void setSensorLogName(String name) { sensorLogName = name; }
    public GpsDevice getDevice() { return device; }
    public void setDevice(GpsDevice device) { this.device = device; }
    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public HybridMode getRouteHybridMode() { return routeHybridMode; }
    public void setRouteHybridMode(HybridMode mode) { routeHybridMode = mode; }
    /** the hybrid mode of the spoken prompts */
    public HybridMode getHybridMode() { return ttsHybridMode; }
    /**
     * Fills the field that getHybridMode reads; the class has no getter named after the TTS mode.
     */
    public void setTtsHybridMode(HybridMode mode) { ttsHybridMode = mode; }
    public Units getUnits() { return units; }
    public void setUnits(Units units) { this.units = units; }
    public RouteMode getRouteMode() { return routeMode; }
    public void setRouteMode(RouteMode mode) { routeMode = mode; }
    public Set<RouteOption> getRouteOptions() { return routeOptions; }
    public void setRouteOptions(Set<RouteOption> options) { routeOptions = options; }
}
