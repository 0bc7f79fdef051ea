/*
 * Gathers device, GPS, network, battery, map, alert, scout and guidance status from many listener
 * callbacks into small holder objects, and writes a snapshot of them as named log fields whenever
 * the base logger thread calls writeLogValues. declareLogFields gives each field a format and a
 * starting value, and writeLogValues copies the current held values into those same keys.
 * onLooperPrepared registers broadcast receivers against this thread's looper, posts the
 * monitoring-listener registration to the main thread, and registers with the engine; quit removes
 * these before calling the base quit. Most callbacks just overwrite one held value, while
 * showAlert, showAlert2 and hideAlert keep three alert slots ordered by priority. A suffix string
 * received through onStringReceived renames the log and reopens it.
 */
package com.fenlerix.android.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lordevia.alertcode.AlertCodeMapper;
import com.fenlerix.android.alert.AlertModelOld;
import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.CustomLocalBroadcastManager;
import com.fenlerix.android.app.CustomLocalBroadcastManager.ThreadCallback;
import com.fenlerix.android.app.broadcast.AlertBroadcastReceiver;
import com.fenlerix.android.app.broadcast.AlertEventListener;
import com.fenlerix.android.app.broadcast.CartoBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocalizationListener;
import com.fenlerix.android.app.broadcast.LocationBroadcastReceiver;
import com.fenlerix.android.app.broadcast.LocationListener2;
import com.fenlerix.android.app.broadcast.SpeedLimitBroadcastReceiver;
import com.fenlerix.android.app.broadcast.SpeedLimitListener2;
import com.fenlerix.android.jump.service.CoyoteGuidance;
import com.fenlerix.android.jump.service.CoyoteGuidance.GuidanceState;
import com.fenlerix.android.monitoring.BatteryStatus;
import com.fenlerix.android.monitoring.BatteryStatusListener;
import com.fenlerix.android.monitoring.GpsStatusCallback;
import com.fenlerix.android.monitoring.MemoryListener;
import com.fenlerix.android.monitoring.MonitoringManager;
import com.fenlerix.android.monitoring.NetworkMonitorListener;
import com.fenlerix.android.ui.broadcast.PagerBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.PagerListener;
import com.fenlerix.android.ui.broadcast.UpdateAlertBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.UpdateAlertListener;
import com.fenlerix.android.ui.broadcast.UserInfoBroadcastReceiver;
import com.fenlerix.android.ui.broadcast.UserInfoListener2;
import com.fenlerix.android.ui.intent.PagerIntent.Page;
import com.fenlerix.library.common.listener.scouts.ScoutDataListener;
import com.fenlerix.library.common.model.scouts.ScoutRoadModel;
import com.fenlerix.library.common.model.scouts.ScoutZoneModel;
import com.fenlerix.carto.Localisation;
import com.fenlerix.monitoring.Network.NetworkStatus;
import com.rennorex.location.Location;
import com.rennorex.logging.thread.LoggerThread;
import com.rennorex.units.speed.SpeedConverter;
import eu.rennorex.values.Registry;
import eu.rennorex.values.ValueStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One object serves as the listener for every source it logs, so each callback below writes into
 * the shared holders that writeLogValues later reads.
 */
public final class StatusLogger extends LoggerThread implements AlertEventListener, SpeedLimitListener2, LocalizationListener, LocationListener2, BatteryStatusListener, GpsStatusCallback, MemoryListener, NetworkMonitorListener, PagerListener, UpdateAlertListener, UserInfoListener2, ScoutDataListener {
    private final Context context;
    private final BatteryData batteryData = new BatteryData((byte) 0);
    private final GpsData gpsData = new GpsData((byte) 0);
    private final NetworkData networkData = new NetworkData((byte) 0);
    private final SystemData systemData = new SystemData((byte) 0);
    private final MapData mapData = new MapData();
    /**
     * Alert slots indexed by alert priority. The constructor fills three entries and every add
     * below is paired with a remove, so the length stays three; writeLogValues reads indices 0 to
     * 2 directly and needs that length.
     */
    private final List<AlertEntry> alerts = new ArrayList();
    /**
     * One update receiver per alert unique id, so a repeated showAlert2 for the same alert reuses
     * its receiver; hideAlert unregisters it and drops the key.
     */
    private final HashMap<String, UpdateAlertBroadcastReceiver> alertReceivers = new HashMap();
    /**
     * Shared pattern for GPS_TIME and the two guidance ETA fields: day/month/two-digit year, then
     * 24-hour time with seconds.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
    /**
     * Registered with the engine in onLooperPrepared and removed in quit; writeLogValues reads its
     * ETA and route id fields while guidance is running or started.
     */
    private final CurrentRouteListener guidanceData = new CurrentRouteListener();
    /**
     * Each receiver is built with the COYOTE_LOGGER key, which onLooperPrepared ties to this
     * thread's looper through registerThread.
     */
    private LocationBroadcastReceiver locationReceiver = new LocationBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
    private final PagerBroadcastReceiver pagerReceiver = new PagerBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
    private final CartoBroadcastReceiver cartoReceiver = new CartoBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
    private final AlertBroadcastReceiver alertReceiver = new AlertBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
    private final UserInfoBroadcastReceiver userInfoReceiver = new UserInfoBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
    private final SpeedLimitBroadcastReceiver speedLimitReceiver = new SpeedLimitBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
    private final ScoutData scoutData = new ScoutData((byte) 0);
    /**
     * Stays null until onStringReceived supplies a value, and getLogName falls back to a fixed
     * name while it is null.
     */
    private String logSuffix;
    /**
     * Null until the first location callback; writeLogValues logs zeros for every GPS position
     * field while it is null or has a time of zero.
     */
    private Location lastLocation;
    /**
     * 0 from construction until the looper is prepared, then 1; showPage also sets 1, and nothing
     * in this class sets any other value.
     */
    private int currentMode;
    /**
     * Text of the last onSpeedLimit value, empty until the first callback arrives.
     */
    private String speedLimitText;

    /**
     * The base thread receives a fixed label together with the caller's name.
     */
    public StatusLogger(String name, Context context) {
        super("AcmeLogger", name);
        this.context = context;
        // One slot for each of the three logged alerts
        this.alerts.add(new AlertEntry((byte) 0));
        this.alerts.add(new AlertEntry((byte) 0));
        this.alerts.add(new AlertEntry((byte) 0));
        this.currentMode = 0;
        this.speedLimitText = "";
    }

    /**
     * Declares every log column with its printf-style format and starting value. Each key that
     * writeLogValues sets must be declared here first, and the order here sets the order of the
     * logged columns.
     */
    @Override
    protected final void declareLogFields() {
        Registry registry = this.registry;
        registry.add("SYSTEM_TIME", "%d", Integer.valueOf(0));
        registry.add("GPS_TIME", "%s", "");
        registry.add("GPS_FIX", "%d", Integer.valueOf(0));
        // Latitude and longitude keep five decimal places, while heading and speed are printed
        // with none after being scaled by ten in writeLogValues.
        registry.add("GPS_LATITUDE", "%.5f", Float.valueOf(0.0F));
        registry.add("GPS_LONGITUDE", "%.5f", Float.valueOf(0.0F));
        registry.add("GPS_HEADING", "%.0f", Float.valueOf(0.0F));
        registry.add("GPS_SPEED", "%.0f", Float.valueOf(0.0F));
        registry.add("GPS_PRECISION", "%.0f", Float.valueOf(0.0F));
        registry.add("GPS_NB_SAT_VISIBLE", "%d", Integer.valueOf(0));
        registry.add("GPS_NB_SAT_USED", "%d", Integer.valueOf(0));
        registry.add("NET_STATUS", "%s", "-");
        registry.add("NET_OPERATOR", "%s", "");
        registry.add("NET_CSQ", "%d", Integer.valueOf(99));
        registry.add("NET_CREG", "%d", Integer.valueOf(0));
        registry.add("NET_CGREG", "%d", Integer.valueOf(0));
        registry.add("NET_MODE", "%s", Integer.valueOf(0));
        registry.add("NB_SESSIONS", "%d", Integer.valueOf(0));
        registry.add("NET_BYTES_OUT", "%d", Integer.valueOf(0));
        registry.add("NET_BYTES_IN", "%d", Integer.valueOf(0));
        registry.add("NET_BYTES_OUT_INCL_OVERHEAD", "%d", Integer.valueOf(0));
        registry.add("NET_BYTES_IN_INCL_OVERHEAD", "%d", Integer.valueOf(0));
        registry.add("CPU", "%d", Integer.valueOf(0));
        registry.add("RAM", "%d", Integer.valueOf(0));
        registry.add("BATTERY_VOLTAGE", "%d", Integer.valueOf(0));
        registry.add("BATTERY_STATUS", "%s", "");
        registry.add("BATTERY_CHARGE_PERCENT", "%d", Integer.valueOf(0));
        registry.add("BATTERY_TEMP", "%d", Integer.valueOf(0));
        registry.add("BATTERY_CHARGING_CURRENT", "%d", Integer.valueOf(0));
        // The three alert groups use suffixes 1 to 3, which map to alert slots 0 to 2.
        registry.add("ALERT_ID_1", "%d", Integer.valueOf(0));
        registry.add("ALERT_STYPE_1", "%d", Integer.valueOf(0));
        registry.add("ALERT_DISTANCE_1", "%d", Integer.valueOf(0));
        registry.add("ALERT_AVG_SPEED_1", "%d", Integer.valueOf(0));
        registry.add("ALERT_SL_1", "%d", Integer.valueOf(0));
        registry.add("ALERT_AVG_SL_1", "%d", Integer.valueOf(0));
        registry.add("ALERT_ID_2", "%d", Integer.valueOf(0));
        registry.add("ALERT_STYPE_2", "%d", Integer.valueOf(0));
        registry.add("ALERT_DISTANCE_2", "%d", Integer.valueOf(0));
        registry.add("ALERT_AVG_SPEED_2", "%d", Integer.valueOf(0));
        registry.add("ALERT_SL_2", "%d", Integer.valueOf(0));
        registry.add("ALERT_AVG_SL_2", "%d", Integer.valueOf(0));
        registry.add("ALERT_ID_3", "%d", Integer.valueOf(0));
        registry.add("ALERT_STYPE_3", "%d", Integer.valueOf(0));
        registry.add("ALERT_DISTANCE_3", "%d", Integer.valueOf(0));
        registry.add("ALERT_AVG_SPEED_3", "%d", Integer.valueOf(0));
        registry.add("ALERT_SL_3", "%d", Integer.valueOf(0));
        registry.add("ALERT_AVG_SL_3", "%d", Integer.valueOf(0));
        registry.add("MAP_MATCHED", "%d", Integer.valueOf(0));
        registry.add("MAP_SEGMENT_ID", "%d", Integer.valueOf(0));
        registry.add("MAP_SL", "%d", Integer.valueOf(0));
        registry.add("MAP_SL_ON_SCREEN", "%s", "");
        registry.add("MAP_ROAD_NAME", "%s", "");
        registry.add("MAP_TUNNEL", "%d", Integer.valueOf(0));
        registry.add("MAP_COUNTRY", "%s", "");
        registry.add("SCOUT_MODE", "%d", Integer.valueOf(0));
        registry.add("SCOUT_ROAD_NAME", "%s", "");
        registry.add("SCOUT_NUMBER", "%d", Integer.valueOf(0));
        registry.add("SCOUT_NUMBER_OPPOSITE_WAY", "%d", Integer.valueOf(0));
        registry.add("SCOUT_RELIABILITY_LEVEL", "%d", Integer.valueOf(0));
        registry.add("SCOUT_RELIABILITY_LEVEL_OPPOSITE_WAY", "%d", Integer.valueOf(0));
        registry.add("SCOUT_NEAREST", "%d", Integer.valueOf(0));
        registry.add("SCOUT_RADIUS", "%d", Integer.valueOf(0));
        registry.add("GUIDANCE_STATUS", "%d", Integer.valueOf(0));
        registry.add("CURRENT_MODE", "%d", Integer.valueOf(0));
        registry.add("GUIDANCE_DESTINATION", "%s", "");
        registry.add("GUIDANCE_NAVIGATION_REMAINING_DISTANCE", "%s", "");
        registry.add("GUIDANCE_NAVIGATION_ETT", "%s", "");
        registry.add("GUIDANCE_CORRECTED_ETT", "%s", "");
        registry.add("GUIDANCE_STATE", "%s", "");
        registry.add("GUIDANCE_CURRENT_ETA", "%s", "");
        registry.add("GUIDANCE_CURRENT_ROUTEID", "%s", "");
        registry.add("GUIDANCE_BEST_ETA", "%s", "");
        registry.add("GUIDANCE_BEST_ROUTEID", "%s", "");
    }

    /**
     * Runs on the logger thread once its looper exists. The thread key is registered before any
     * receiver that uses it, so broadcasts for those receivers can be routed to this looper.
     */
    @Override
    protected final void onLooperPrepared() {
        super.onLooperPrepared();
        // Switches the logged mode from the constructor's 0 to 1 once the thread is ready.
        this.currentMode = 1;
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        manager.registerThread(ThreadCallback.COYOTE_LOGGER, this.getLooper());
        manager.registerReceiver(this.locationReceiver, LocationBroadcastReceiver.createIntentFilter());
        manager.registerReceiver(this.pagerReceiver, PagerBroadcastReceiver.createFilter());
        manager.registerReceiver(this.cartoReceiver, CartoBroadcastReceiver.createIntentFilter());
        manager.registerReceiver(this.alertReceiver, AlertBroadcastReceiver.createIntentFilter());
        manager.registerReceiver(this.userInfoReceiver, UserInfoBroadcastReceiver.createFilter());
        manager.registerReceiver(this.speedLimitReceiver, SpeedLimitBroadcastReceiver.createIntentFilter());
        MonitoringManager monitoringManager = MonitoringManager.getInstance();
        // Monitoring listeners are registered from the main thread
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                // Uses the manager instance fetched on the logger thread before the post.
                MonitoringManager manager = monitoringManager;
                manager.addBatteryListener(StatusLogger.this);
                manager.addGpsListener(StatusLogger.this);
                manager.addNetworkListener(StatusLogger.this);
                manager.addMemoryListener(StatusLogger.this);
            }
        });
        // Both engine registrations are undone in quit, in the reverse order.
        CoyoteApplication.getInstance().getEngine().registerScoutDataListener(this);
        CoyoteApplication.getInstance().getEngine().registerGuidanceCurrentRouteListener(this.guidanceData);
    }

    /**
     * Unregisters each receiver, monitoring listener and engine listener that onLooperPrepared
     * added, then returns whatever the base quit returns. The monitoring listeners are removed
     * directly from the calling thread, although they were added through a post to the main
     * thread.
     */
    @Override
    public final boolean quit() {
        CustomLocalBroadcastManager manager = CustomLocalBroadcastManager.getInstance();
        manager.unregisterReceiver(this.locationReceiver);
        manager.unregisterReceiver(this.pagerReceiver);
        manager.unregisterReceiver(this.cartoReceiver);
        manager.unregisterReceiver(this.alertReceiver);
        manager.unregisterReceiver(this.userInfoReceiver);
        manager.unregisterReceiver(this.speedLimitReceiver);
        MonitoringManager monitoringManager = MonitoringManager.getInstance();
        monitoringManager.removeGpsListener(this);
        monitoringManager.removeBatteryListener(this);
        monitoringManager.removeNetworkListener(this);
        monitoringManager.removeMemoryListener(this);
        CoyoteApplication.getInstance().getEngine().unregisterGuidanceCurrentRouteListener(this.guidanceData);
        CoyoteApplication.getInstance().getEngine().unregisterScoutDataListener(this);
        return super.quit();
    }

    /**
     * Builds one snapshot from held state. GPS values come from lastLocation only when it exists
     * and has a time above zero; otherwise they stay zero and GPS_TIME stays empty. The remaining
     * fields are copied straight from the holders, and guidance fields are read from the shared
     * guidance singleton and guidanceData.
     */
    @Override
    protected final void writeLogValues() {
        long now = SystemClock.elapsedRealtime();
        double latitude = 0.0D;
        double longitude = 0.0D;
        float heading = 0.0F;
        float speed = 0.0F;
        float precision = 0.0F;
        String gpsTime = "";
        int fix = 0;
        if (this.lastLocation != null) {
            if (this.lastLocation.getTime() > 0L) {
                latitude = this.lastLocation.getLatitude();
                longitude = this.lastLocation.getLongitude();
                // A missing course, speed or accuracy is logged as -1 instead of 0, so the log can
                // tell a missing value apart from a real zero.
                heading = this.lastLocation.hasCourse() ? this.lastLocation.getCourse() : -1.0F;
                speed = this.lastLocation.hasSpeed() ? SpeedConverter.convert(this.lastLocation.getSpeed(), 0, 1) : -1.0F;
                precision = this.lastLocation.hasAccuracy() ? this.lastLocation.getAccuracy() : -1.0F;
                gpsTime = this.dateFormat.format(new Date(this.lastLocation.getTime()));
                // If the location carries no fix value, the fix last reported through onFixChanged
                // is used instead.
                fix = this.lastLocation.hasFix() ? this.lastLocation.getFix() : this.gpsData.fix;
            }
        }

        ValueStore registry = this.registry;
        // Milliseconds since boot from elapsedRealtime, stored as a long.
        registry.setValue("SYSTEM_TIME", Long.valueOf(now));
        registry.setValue("GPS_TIME", gpsTime);
        registry.setValue("GPS_FIX", Integer.valueOf(fix));
        registry.setValue("GPS_LATITUDE", Double.valueOf(latitude));
        registry.setValue("GPS_LONGITUDE", Double.valueOf(longitude));
        // Heading and speed are scaled by ten before the no-decimal format, so a heading of 123.4
        // is logged as 1234 and a missing speed of -1 is logged as -10.
        registry.setValue("GPS_HEADING", Double.valueOf(heading * 10.0D));
        registry.setValue("GPS_SPEED", Double.valueOf(speed * 10.0D));
        registry.setValue("GPS_PRECISION", Float.valueOf(precision));
        registry.setValue("GPS_NB_SAT_VISIBLE", Integer.valueOf(this.gpsData.satellitesVisible));
        registry.setValue("GPS_NB_SAT_USED", Integer.valueOf(this.gpsData.satellitesUsed));
        registry.setValue("NET_STATUS", this.networkData.status);
        registry.setValue("NET_OPERATOR", this.networkData.operator);
        registry.setValue("NET_CSQ", Integer.valueOf(this.networkData.csq));
        registry.setValue("NET_CREG", Integer.valueOf(this.networkData.creg));
        registry.setValue("NET_CGREG", Integer.valueOf(this.networkData.cgreg));
        registry.setValue("NET_MODE", this.networkData.mode);
        registry.setValue("NB_SESSIONS", Integer.valueOf(this.networkData.sessions));
        registry.setValue("NET_BYTES_OUT", Integer.valueOf(this.networkData.bytesOut));
        registry.setValue("NET_BYTES_IN", Integer.valueOf(this.networkData.bytesIn));
        registry.setValue("CPU", Integer.valueOf(this.systemData.cpu));
        registry.setValue("RAM", Long.valueOf(this.systemData.ram));
        registry.setValue("BATTERY_VOLTAGE", Integer.valueOf(this.batteryData.voltage));
        registry.setValue("BATTERY_STATUS", this.batteryData.status);
        registry.setValue("BATTERY_CHARGE_PERCENT", Integer.valueOf(this.batteryData.chargePercent));
        registry.setValue("BATTERY_TEMP", Integer.valueOf(this.batteryData.temperature));
        registry.setValue("BATTERY_CHARGING_CURRENT", Integer.valueOf(this.batteryData.chargingCurrent));
        registry.setValue("ALERT_ID_1", Integer.valueOf(this.alerts.get(0).id));
        registry.setValue("ALERT_STYPE_1", Integer.valueOf(this.alerts.get(0).type));
        registry.setValue("ALERT_DISTANCE_1", Integer.valueOf(this.alerts.get(0).distance));
        registry.setValue("ALERT_AVG_SPEED_1", Integer.valueOf(this.alerts.get(0).averageSpeed));
        registry.setValue("ALERT_SL_1", Integer.valueOf(this.alerts.get(0).speedLimit));
        registry.setValue("ALERT_AVG_SL_1", Integer.valueOf(this.alerts.get(0).averageSpeedLimit));
        registry.setValue("ALERT_ID_2", Integer.valueOf(this.alerts.get(1).id));
        registry.setValue("ALERT_STYPE_2", Integer.valueOf(this.alerts.get(1).type));
        registry.setValue("ALERT_DISTANCE_2", Integer.valueOf(this.alerts.get(1).distance));
        registry.setValue("ALERT_AVG_SPEED_2", Integer.valueOf(this.alerts.get(1).averageSpeed));
        registry.setValue("ALERT_SL_2", Integer.valueOf(this.alerts.get(1).speedLimit));
        registry.setValue("ALERT_AVG_SL_2", Integer.valueOf(this.alerts.get(1).averageSpeedLimit));
        registry.setValue("ALERT_ID_3", Integer.valueOf(this.alerts.get(2).id));
        registry.setValue("ALERT_STYPE_3", Integer.valueOf(this.alerts.get(2).type));
        registry.setValue("ALERT_DISTANCE_3", Integer.valueOf(this.alerts.get(2).distance));
        registry.setValue("ALERT_AVG_SPEED_3", Integer.valueOf(this.alerts.get(2).averageSpeed));
        registry.setValue("ALERT_SL_3", Integer.valueOf(this.alerts.get(2).speedLimit));
        registry.setValue("ALERT_AVG_SL_3", Integer.valueOf(this.alerts.get(2).averageSpeedLimit));
        registry.setValue("MAP_MATCHED", Integer.valueOf(this.mapData.matched));
        registry.setValue("MAP_SEGMENT_ID", Integer.valueOf(this.mapData.segmentId));
        registry.setValue("MAP_SL", Integer.valueOf(this.mapData.speedLimit));
        registry.setValue("MAP_SL_ON_SCREEN", this.speedLimitText);
        registry.setValue("MAP_ROAD_NAME", this.mapData.roadName);
        registry.setValue("MAP_TUNNEL", Integer.valueOf(this.mapData.tunnel));
        registry.setValue("MAP_COUNTRY", this.mapData.country);
        registry.setValue("SCOUT_MODE", Integer.valueOf(this.scoutData.mode));
        registry.setValue("SCOUT_ROAD_NAME", this.scoutData.roadName);
        registry.setValue("SCOUT_NUMBER", Integer.valueOf(this.scoutData.number));
        registry.setValue("SCOUT_NUMBER_OPPOSITE_WAY", Integer.valueOf(this.scoutData.numberOppositeWay));
        registry.setValue("SCOUT_RELIABILITY_LEVEL", Integer.valueOf(this.scoutData.reliabilityLevel));
        registry.setValue("SCOUT_RELIABILITY_LEVEL_OPPOSITE_WAY", Integer.valueOf(this.scoutData.reliabilityLevelOppositeWay));
        registry.setValue("SCOUT_NEAREST", Integer.valueOf(this.scoutData.nearest));
        registry.setValue("SCOUT_RADIUS", Integer.valueOf(this.scoutData.radius));
        registry.setValue("CURRENT_MODE", Integer.valueOf(this.currentMode));
        // GUIDANCE_STATE is written on every call. The four ETA and route-id keys are written only
        // in RUNNING or STARTED, and only for non-null values, so in other states this call does
        // not touch them.
        GuidanceState state = CoyoteGuidance.getInstance().getState();
        registry.setValue("GUIDANCE_STATE", state.name());
        switch(state) {
            case RUNNING:
            case STARTED:
                if (this.guidanceData.currentEta != null) {
                    registry.setValue("GUIDANCE_CURRENT_ETA", this.dateFormat.format(this.guidanceData.currentEta));
                }

                if (this.guidanceData.currentRouteId != null) {
                    registry.setValue("GUIDANCE_CURRENT_ROUTEID", this.guidanceData.currentRouteId);
                }

                if (this.guidanceData.bestEta != null) {
                    registry.setValue("GUIDANCE_BEST_ETA", this.dateFormat.format(this.guidanceData.bestEta));
                }

                if (this.guidanceData.bestRouteId != null) {
                    registry.setValue("GUIDANCE_BEST_ROUTEID", this.guidanceData.bestRouteId);
                }
        }

    }

    /**
     * Example: after onStringReceived("abc") the name is "LOG_abc"; while no suffix is set the
     * fallback name is used.
     */
    @Override
    protected final String getLogName() {
        return this.logSuffix == null ? "LOG_ACME_ID" : "LOG_" + this.logSuffix;
    }

    /**
     * Keeps the status text and derives two flags from the enum. GPRS_REGISTERED, TCP_CONNECTED
     * and COYOTE_CONNECTED set both flags to 1, GSM_REGISTERED sets only creg to 1, and every
     * other status sets both to 0.
     */
    @Override
    public final void onStatusChanged(NetworkStatus status) {
        this.networkData.status = status.getStatus();
        switch(status) {
            case GPRS_REGISTERED:
            case TCP_CONNECTED:
            case COYOTE_CONNECTED:
                this.networkData.creg = 1;
                this.networkData.cgreg = 1;
                return;
            case GSM_REGISTERED:
                this.networkData.creg = 1;
                this.networkData.cgreg = 0;
                return;
            default:
                this.networkData.creg = 0;
                this.networkData.cgreg = 0;
        }
    }

    @Override
    public final void onSignalStrengthChanged(int csq) {
        this.networkData.csq = csq;
    }

    /**
     * A null operator is stored as an empty string, so the logged field is never null.
     */
    @Override
    public final void onOperatorChanged(String operator) {
        if (operator == null) {
            this.networkData.operator = "";
        } else {
            this.networkData.operator = operator;
        }

    }

    /**
     * Only the mode text is kept; the numeric type argument is not used.
     */
    @Override
    public final void onNetworkTypeChanged(int type, String mode) {
        this.networkData.mode = mode;
    }

    @Override
    public final void onSessionCountChanged(int sessions) {
        this.networkData.sessions = sessions;
    }

    /**
     * Used by writeLogValues as the fallback when the location itself has no fix.
     */
    @Override
    public final void onFixChanged(int fix) {
        this.gpsData.fix = fix;
    }

    @Override
    public final void onSatelliteVisibleChanged(int count) {
        this.gpsData.satellitesVisible = count;
    }

    @Override
    public final void onSatelliteUsedChanged(int count) {
        this.gpsData.satellitesUsed = count;
    }

    /**
     * The reference is kept as given, and writeLogValues reads its fields at write time.
     */
    @Override
    public final void onLocationChanged2(Location location) {
        this.lastLocation = location;
    }

    @Override
    public final void onCpuUsageChanged(int cpu) {
        this.systemData.cpu = cpu;
    }

    @Override
    public final void onMemoryAvailable(long ram) {
        this.systemData.ram = ram;
    }

    /**
     * Stores charge, voltage and the upper-cased status text from BatteryStatus.describeStatus;
     * the charging flag is not used.
     */
    @Override
    public final void onBatteryChanged(int chargePercent, int voltage, int status, boolean charging) {
        this.batteryData.chargePercent = chargePercent;
        this.batteryData.voltage = voltage;
        this.batteryData.status = BatteryStatus.describeStatus(status).toUpperCase();
    }

    @Override
    public final void onTemperatureChanged(int temperature) {
        this.batteryData.temperature = temperature;
    }

    @Override
    public final void onCurrentChanged(int current) {
        this.batteryData.chargingCurrent = current;
    }

    /**
     * The COYOTE page sets mode 1; any other page leaves the current mode unchanged.
     */
    @Override
    public final void showPage(Page page) {
        switch(page) {
            case COYOTE:
                this.currentMode = 1;
            default:
        }
    }

    /**
     * A valid localization fills every map field, with matched set to 1 and tunnel logged as 1 or
     * 0. An invalid one calls reset on the map holder rather than keeping the last valid values.
     */
    @Override
    public final void onLocalizationChanged(Localisation localization) {
        if (localization.isValid()) {
            this.mapData.matched = 1;
            this.mapData.segmentId = localization.getSegmentId();
            this.mapData.speedLimit = localization.getSpeedLimitCarto();
            this.mapData.roadName = localization.getRoadName();
            this.mapData.tunnel = localization.isInTunnel() ? 1 : 0;
            this.mapData.country = localization.getCountryCode();
        } else {
            this.mapData.reset();
        }
    }

    /**
     * Ignores priorities outside 0 to 2. Otherwise it gets or creates the receiver for this
     * alert's unique id, registers it with a filter built from the alert on each call, and inserts
     * a freshly filled entry at the priority slot.
     */
    @Override
    public final void showAlert2(AlertModelOld alert) {
        int priority = alert.getPriority();
        if (priority >= 0) {
            if (priority < this.alerts.size()) {
                UpdateAlertBroadcastReceiver receiver = this.alertReceivers.get(alert.getUniqueId());
                if (receiver == null) {
                    receiver = new UpdateAlertBroadcastReceiver(ThreadCallback.COYOTE_LOGGER, this);
                    this.alertReceivers.put(alert.getUniqueId(), receiver);
                }

                CustomLocalBroadcastManager.getInstance().registerReceiver(receiver, UpdateAlertBroadcastReceiver.createFilter(alert));
                AlertEntry entry = new AlertEntry((byte) 0);
                fillAlertEntry(entry, alert);
                // The new entry is inserted at the priority index, and later entries move one slot
                // down, the last one dropping off so the list keeps its length. writeLogValues only
                // reads indices 0 to 2.
                this.alerts.add(priority, entry);
                // Example: slots [A, B, C] and a new alert D at priority 1 give [A, D, B, C] after
                // the insert, and then [A, D, B] after the last entry is removed.
                this.alerts.remove(this.alerts.size() - 1);
            }
        }
    }

    /**
     * Acts only for priorities 0 to 2. It unregisters and forgets the receiver for the alert's
     * unique id if one exists, then looks for the slot whose id equals the alert's POI zone id.
     */
    @Override
    public final void hideAlert(AlertModelOld alert) {
        int priority = alert.getPriority();
        if (priority >= 0 && priority < this.alerts.size()) {
            UpdateAlertBroadcastReceiver receiver = this.alertReceivers.get(alert.getUniqueId());
            if (receiver != null) {
                CustomLocalBroadcastManager.getInstance().unregisterReceiver(receiver);
                this.alertReceivers.remove(alert.getUniqueId());
            }

            for(int index = 0; index < this.alerts.size(); ++index) {
                if (this.alerts.get(index).id == alert.getPoiZoneId()) {
                    // Removing the matching slot and appending a fresh entry moves later alerts up
                    // and keeps three slots, e.g. hiding A in [A, B, C] gives [B, C, new].
                    this.alerts.remove(index);
                    this.alerts.add(new AlertEntry((byte) 0));
                    break;
                }
            }

        }
    }

    /**
     * Updates an alert already on screen. If its POI zone id sits in a slot other than its
     * priority, it is moved there with a freshly filled entry; otherwise the entry at the priority
     * slot is refilled in place.
     */
    @Override
    public final void showAlert(AlertModelOld alert) {
        int priority = alert.getPriority();
        if (priority >= 0) {
            if (priority < this.alerts.size()) {
                int foundIndex = -1;
                int index = 0;

                AlertEntry entry;
                // Look up the slot currently holding this alert
                while(true) {
                    if (index >= this.alerts.size()) {
                        break;
                    }

                    entry = this.alerts.get(index);
                    if (entry.id == alert.getPoiZoneId()) {
                        foundIndex = index;
                        break;
                    }

                    ++index;
                }

                // Example: slots [A, B, C] and an update for A with priority 2 remove index 0 to
                // give [B, C], then insert at 2 to give [B, C, A]. The list returns to three
                // entries because the insert follows the remove.
                if (foundIndex != -1 && foundIndex != priority) {
                    this.alerts.remove(foundIndex);
                    entry = new AlertEntry((byte) 0);
                    fillAlertEntry(entry, alert);
                    this.alerts.add(priority, entry);
                } else {
                    entry = this.alerts.get(priority);
                    if (entry != null) {
                        fillAlertEntry(entry, alert);
                    }

                }
            }
        }
    }

    /**
     * Copies one alert into a slot. The type goes through AlertCodeMapper.toSoundCode, and the
     * distance and average speed are cast to int, which drops the fraction, so 152.9 becomes 152.
     */
    private static void fillAlertEntry(AlertEntry entry, AlertModelOld alert) {
        entry.type = AlertCodeMapper.toSoundCode(alert.getPoiType());
        entry.id = alert.getPoiZoneId();
        entry.distance = (int)alert.getDistanceToEnd();
        entry.averageSpeed = (int)alert.getCurrentAverageSpeed();
        entry.speedLimit = alert.getSpeedLimit();
        entry.averageSpeedLimit = alert.getAverageSpeedLimit();
    }

    /**
     * Stored as given and logged as NET_BYTES_IN; the TX counterpart below feeds NET_BYTES_OUT.
     */
    @Override
    public final void onRxBytesChanged(int bytes) {
        this.networkData.bytesIn = bytes;
    }

    @Override
    public final void onTxBytesChanged(int bytes) {
        this.networkData.bytesOut = bytes;
    }

    /**
     * The listener interface requires this method, and nothing from it is logged.
     */
    @Override
    public final void setSubscriptionEnd(Date date) {
    }

    @Override
    public final void setReliability(int reliability) {
    }

    /**
     * Reopens the log only when the suffix changes. A repeated "abc" is a no-op, while any call
     * made while logSuffix is null reopens the log. Passing null after "abc" sets it back to null,
     * and getLogName then returns the fallback name.
     */
    @Override
    public final void onStringReceived(String suffix) {
        if (this.logSuffix == null || !this.logSuffix.equals(suffix)) {
            this.logSuffix = suffix;
            this.reopenLog();
        }

    }

    /**
     * Turns the reported value into the MAP_SL_ON_SCREEN text; the unit argument is not used.
     */
    @Override
    public final void onSpeedLimit(int speedLimit, int unit) {
        String text;
        // Some values are special codes rather than a speed limit
        switch(speedLimit) {
            case -111:
                text = "INVALID SPEED LIMIT";
                break;
            case -1:
                text = "UNDEFINED SPEED LIMIT";
                break;
            case 0:
                text = "UNKNOWN SPEED LIMIT";
                break;
            case 255:
                text = "NO SPEED LIMIT";
                break;
            default:
                // Any other value is logged as its plain number, e.g. 90 becomes "90".
                text = String.valueOf(speedLimit);
        }

        this.speedLimitText = text;
    }

    @Override
    public final void setFirstStart(boolean firstStart) {
    }

    /**
     * Zone mode sets mode 1 with radius, count and quality. It leaves road name, opposite-way
     * values and nearest as they were, for example from an earlier road update, until
     * on_scout_reset clears them.
     */
    @Override
    public final void on_scout_zone(ScoutZoneModel model) {
        if (model != null) {
            this.scoutData.mode = 1;
            this.scoutData.radius = model.getZoneRadius();
            this.scoutData.number = model.getFrontCount();
            this.scoutData.reliabilityLevel = model.getQuality();
        }
    }

    /**
     * Road mode sets mode 2 and leaves the radius as it was.
     */
    @Override
    public final void on_scout_road(ScoutRoadModel model) {
        if (model != null) {
            this.scoutData.mode = 2;
            this.scoutData.roadName = model.getRoadName();
            this.scoutData.numberOppositeWay = model.getScoutsCountOnOppositeWay();
            // In road mode the count adds the opposite-way count to the same-way count.
            this.scoutData.number = this.scoutData.numberOppositeWay + model.getScoutsCountOnSameWay();
            this.scoutData.reliabilityLevelOppositeWay = model.getScoutQualityOnOppositeWay();
            // The same-way and opposite-way qualities are averaged with integer division, so 3 and
            // 4 give 3.
            this.scoutData.reliabilityLevel = (this.scoutData.reliabilityLevelOppositeWay + model.getScoutQualityOnSameWay()) / 2;
            this.scoutData.nearest = model.getDistanceWithClosestSameWayScout();
        }
    }

    @Override
    public final void on_scout_global_updated(int count) {
    }

    /**
     * Returns every scout field to its empty state, so later snapshots show mode 0 until a zone or
     * road update arrives.
     */
    @Override
    public final void on_scout_reset() {
        this.scoutData.mode = 0;
        this.scoutData.roadName = "";
        this.scoutData.numberOppositeWay = 0;
        this.scoutData.number = 0;
        this.scoutData.reliabilityLevelOppositeWay = 0;
        this.scoutData.reliabilityLevel = 0;
        this.scoutData.nearest = 0;
        this.scoutData.radius = 0;
    }
}
