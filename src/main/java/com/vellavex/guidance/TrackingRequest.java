/*
 * Describes where positions come from when following the position with no route. It uses the same
 * position fields as GuidanceRequest but has no destination, routing options or copy constructor.
 */
package com.vellavex.guidance;

import com.vellavex.navigation.platform.sensor.GpsDevice;

/** A request to follow the position without a route. */
public class TrackingRequest {
    /**
     * Stays GPS until setMode changes it; the other fields start null.
     */
    private PositionMode mode = PositionMode.GPS;
    private GpsFix origin;
    private String sensorLogName;
    private GpsDevice device;

    public PositionMode getMode() { return mode; }
    public void setMode(PositionMode mode) { this.mode = mode; }
    public GpsFix getOrigin() { return origin; }
    public void setOrigin(GpsFix origin) { this.origin = origin; }
    public String getSensorLogName() { return sensorLogName; }
    public void setSensorLogName(String name) { sensorLogName = name; }
    public GpsDevice getDevice() { return device; }
    public void setDevice(GpsDevice device) { this.device = device; }
}
