/*
 * Checks that MonitoringManager relays Android telephony state and the engine's network and GPS
 * status to one listener as named rows. The test sets up the telephony shadow and registers a Rows
 * recorder. It then drives changes through the telephony listener and through the first listener
 * the engine shadow holds, and compares the recorded sequence. Registering a listener first emits
 * the current values; after that a value is recorded only when it differs, so an unchanged counter
 * produces nothing. Removing the recorder also empties the engine's listener list.
 */
package com.fenlerix.android.monitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.android.app.library.TrackedCoyoteServiceTest;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.fenlerix.host.ShadowCoyoteServiceAPIImpl;
import com.fenlerix.library.common.model.NetworkStatusModel;
import com.fenlerix.library.common.model.location.GpsStatusModel;
import com.fenlerix.monitoring.Network.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/** The network and GPS rows of the diagnostics hub: telephony and the engine's link and receiver, each value sent when it changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ICoyoteNewApplication.class)
public class NetworkAndGpsMonitorsTest {

    /**
     * Implements both callback interfaces and turns each call into one readable string in call
     * order, so a single list equality checks both the values and their order.
     */
    static final class Rows implements NetworkMonitorListener, GpsStatusCallback {
        final List<String> shown = new ArrayList<>();

        public void onStatusChanged(NetworkStatus status) { shown.add(status.name()); }
        public void onSignalStrengthChanged(int signalStrength) { shown.add("signal " + signalStrength); }
        public void onRxBytesChanged(int rxBytes) { shown.add("rx " + rxBytes); }
        public void onTxBytesChanged(int txBytes) { shown.add("tx " + txBytes); }
        public void onSessionCountChanged(int sessionCount) { shown.add("sessions " + sessionCount); }
        public void onOperatorChanged(String operatorNumeric) { shown.add("operator " + operatorNumeric); }
        public void onNetworkTypeChanged(int networkType, String networkGeneration) { shown.add(networkGeneration); }
        public void onFixChanged(int fix) { shown.add("fix " + fix); }
        public void onSatelliteVisibleChanged(int satelliteVisible) { shown.add("visible " + satelliteVisible); }
        public void onSatelliteUsedChanged(int satelliteUsed) { shown.add("used " + satelliteUsed); }
    }

    /**
     * Clears any default uncaught-exception handler set during the test, so it does not carry into
     * later tests in the same process.
     */
    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void networkAndGpsRowsFollowTelephonyAndTheEngine() throws Exception {
        CoyoteApplication app = TrackedCoyoteServiceTest.initializedApplication();
        // The engine facade's private coyoteServiceApi field is read by reflection and its
        // Robolectric shadow extracted; the shadow exposes the listener lists the monitors
        // registered.
        ShadowCoyoteServiceAPIImpl engine = Shadow.extract(ReflectionHelpers.getField(app.getEngine(), "coyoteServiceApi"));
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // These are in place before the listener is added, so the first four expected rows
        // describe this starting state.
        telephony.setNetworkOperator("20801");
        telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setDataState(TelephonyManager.DATA_CONNECTED);
        MonitoringManager monitors = MonitoringManager.getInstance();
        Rows rows = new Rows();

        monitors.addNetworkListener(rows);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        inService.setOperatorName("SFR", "SFR", "20810");
        telephony.setServiceState(inService);
        // An in-service state with operator 20810 yields GPRS_REGISTERED and the new operator; the
        // LTE data connection then yields the 3G row.
        telephony.getListener().onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
        // the engine's link to its server: connected, then traffic
        engine.networkStatusListeners.get(0).onNetworkStatusChanged(new NetworkStatusModel(NetworkStatusModel.STATUS_GOOD, 0, true, true, 1200, 300, 1));
        // Only the fourth argument changes from true to false, and a single TCP_CONNECTED row
        // follows; rx, tx and sessions keep 1200, 300 and 1 and are not sent again.
        engine.networkStatusListeners.get(0).onNetworkStatusChanged(new NetworkStatusModel(NetworkStatusModel.STATUS_GOOD, 0, true, false, 1200, 300, 1));
        monitors.removeNetworkListener(rows);
        // With its last listener gone, the monitor has unregistered from the engine.
        assertTrue(engine.networkStatusListeners.isEmpty());
        assertEquals(List.of("operator 20801", "MODEM_OFF", "signal 99", "2G",
                "GPRS_REGISTERED", "operator 20810", "3G",
                "TCP_CONNECTED", "COYOTE_CONNECTED", "rx 1200", "tx 300", "sessions 1", "TCP_CONNECTED"), rows.shown);

        rows.shown.clear();
        monitors.addGpsListener(rows);
        // Before this change the rows hold 0 visible, 0 used and fix -1; the model (3, 7, 11) is
        // then reported as fix 3, used 7 and visible 11.
        engine.gpsStatusListeners.get(0).onGpsStatusChanged(new GpsStatusModel(3, 7, 11));
        monitors.removeGpsListener(rows);
        assertTrue(engine.gpsStatusListeners.isEmpty());
        assertEquals(List.of("visible 0", "used 0", "fix -1", "visible 11", "used 7", "fix 3"), rows.shown);
    }
}
