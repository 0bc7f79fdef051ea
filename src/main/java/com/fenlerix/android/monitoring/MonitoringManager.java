/*
 * Shared hub that starts each monitoring source on demand and fans its events out to registered
 * listeners. Each add method queues the listener, and the first add creates and starts the source
 * with this manager as its only listener. Battery and GPS adds also replay current state to the
 * newcomer. The matching remove tears the source down when its queue empties. Every callback
 * forwards to all listeners in its queue, on whatever thread the source delivers on.
 */
package com.fenlerix.android.monitoring;

import com.fenlerix.android.app.CoyoteApplication;
import com.fenlerix.library.common.model.alert.AlertDatabaseModel;
import com.fenlerix.monitoring.Network.NetworkStatus;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class MonitoringManager  implements BatteryStatusListener, AlertDatabaseListener2, GpsStatusCallback, MemoryListener, NetworkMonitorListener {

	/**
	 * Created on the first getInstance call and never cleared in this class.
	 */
	private static MonitoringManager instance;
	/**
	 * Each queue is created on its first add and kept afterwards; duplicates are allowed, so a
	 * listener added twice is called twice and must be removed twice.
	 */
	private ConcurrentLinkedQueue<NetworkMonitorListener> networkListeners;
    private ConcurrentLinkedQueue<AlertDatabaseListener2> alertListeners;
    private ConcurrentLinkedQueue<BatteryStatusListener> batteryListeners;
    private ConcurrentLinkedQueue<GpsStatusCallback> gpsListeners;
    private ConcurrentLinkedQueue<MemoryListener> memoryListeners;

    /**
     * Each source exists only while its queue has listeners; the first add creates it and the last
     * remove nulls it.
     */
    private GpsStatusObserver gpsObserver;
    private MemoryMonitor memoryMonitor;
    private BatteryStatus batteryStatus;
    private AlertDatabaseLoader alertLoader;
    private NetworkStatusMonitor networkMonitor;

    private MonitoringManager() {
    }

    public static final MonitoringManager getInstance() {
        if(instance == null) {
            instance = new MonitoringManager();
        }
        return instance;
    }

    public final void addNetworkListener(NetworkMonitorListener newEntry) {
        if(networkListeners == null) {
            networkListeners = new ConcurrentLinkedQueue<>();
        }
        networkListeners.add(newEntry);

        if(networkMonitor == null) {
            networkMonitor = new NetworkStatusMonitor(CoyoteApplication.getInstance(), this);
            networkMonitor.start();
        }
        networkMonitor.sendStateTo(newEntry);
    }

    public final void removeNetworkListener(NetworkMonitorListener entry) {

        if(networkListeners != null) {
            // Teardown happens only when an entry was actually removed and the queue is now empty;
            // removing an unknown listener changes nothing.
            if(networkListeners.remove(entry) && networkListeners.size() == 0) {
                networkMonitor.stop();
                networkMonitor = null;
            }
        }
    }

    public final void addAlertListener(AlertDatabaseListener2 newEntry) {
        if(alertListeners == null) {
            alertListeners = new ConcurrentLinkedQueue<>();
        }
        alertListeners.add(newEntry);

        // No replay here: start reports the initial model synchronously to listeners already
        // queued, so only the listener that triggers creation gets it, and later ones wait for the
        // next broadcast.
        if(alertLoader == null) {
            alertLoader = new AlertDatabaseLoader(CoyoteApplication.getInstance(), this);
            alertLoader.start();
        }
    }

    public final void removeAlertListener(AlertDatabaseListener2 entry) {

        if(alertListeners != null) {
            if(alertListeners.remove(entry) && alertListeners.size() == 0) {
                alertLoader.stop();
                alertLoader = null;
            }
        }
    }

    public final void addBatteryListener(BatteryStatusListener newEntry) {
        if(batteryListeners == null) {
            batteryListeners = new ConcurrentLinkedQueue<>();
        }
        batteryListeners.add(newEntry);

        if(batteryStatus == null) {
            batteryStatus = new BatteryStatus(this, CoyoteApplication.getInstance());
            batteryStatus.start();
        }
        // Replays cached battery values to each new entry, so a late listener starts with current
        // state instead of waiting for a change.
        batteryStatus.sendStateTo(newEntry);
    }

    public final void removeBatteryListener(BatteryStatusListener entry) {
        if(batteryListeners != null) {
            if(batteryListeners.remove(entry) && batteryListeners.size() == 0) {
                batteryStatus.stop();
                batteryStatus = null;
            }
        }
    }

    public final void addGpsListener(GpsStatusCallback newEntry) {
        if(gpsListeners == null) {
            gpsListeners = new ConcurrentLinkedQueue<>();
        }
        gpsListeners.add(newEntry);

        if(gpsObserver == null) {
            gpsObserver = new GpsStatusObserver(this);
            // The observer is registered with the engine once, and unregistered in
            // removeGpsListener when the last listener leaves.
            CoyoteApplication.getInstance().getEngine().registerGpsStatusListener(gpsObserver);
        }
        // Replays cached values; for a freshly created observer these are 0 visible, 0 used and
        // fix -1.
        gpsObserver.notifyCallback(newEntry);
    }

    public final void removeGpsListener(GpsStatusCallback entry) {
        if(gpsListeners != null) {
            if(gpsListeners.remove(entry) && gpsListeners.size() == 0) {
                CoyoteApplication.getInstance().getEngine().unregisterGpsStatusListener(gpsObserver);
                gpsObserver = null;
            }
        }
    }

    public final void addMemoryListener(MemoryListener newEntry) {
        if(memoryListeners == null) {
            memoryListeners = new ConcurrentLinkedQueue<>();
        }
        memoryListeners.add(newEntry);
        // No replay: a listener joining a running monitor hears memory or CPU only when that value
        // next changes, because MemoryMonitor reports changes alone.
        if(memoryMonitor == null) {
            memoryMonitor = new MemoryMonitor(CoyoteApplication.getInstance(), this);
            memoryMonitor.start();
        }
    }

    public final void removeMemoryListener(MemoryListener entry) {
        if(memoryListeners != null) {
            if(memoryListeners.remove(entry) && memoryListeners.size() == 0) {
                memoryMonitor.stop();
                memoryMonitor = null;
            }
        }
    }

    @Override
    public final void onFixChanged(int fix) {
        // Iterating a ConcurrentLinkedQueue tolerates adds and removes during dispatch, which
        // matters because memory and battery-current events arrive on timer threads.
        for(GpsStatusCallback listener : gpsListeners) {
            listener.onFixChanged(fix);
        }

    }

    @Override
    public final void onSatelliteVisibleChanged(int satelliteVisible) {
        for(GpsStatusCallback listener : gpsListeners) {
            listener.onSatelliteVisibleChanged(satelliteVisible);
        }

    }

    @Override
    public final void onSatelliteUsedChanged(int satelliteUsed) {
        for(GpsStatusCallback listener : gpsListeners) {
            listener.onSatelliteUsedChanged(satelliteUsed);
        }
    }

    @Override
    public final void onStatusChanged(NetworkStatus status) {
        // networkListeners is non-null here because the monitor is created only after its queue
        // exists; the other network callbacks forward the same way.
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    public final void onSignalStrengthChanged(int signalStrength) {
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onSignalStrengthChanged(signalStrength);
        }
    }

    @Override
    public final void onOperatorChanged(String operator) {
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onOperatorChanged(operator);
        }
    }

    @Override
    public final void onCpuUsageChanged(int cpuUsage) {
        // Called from MemoryMonitor's timer thread, so listeners must not assume the main thread.
        for(MemoryListener listener : memoryListeners) {
            listener.onCpuUsageChanged(cpuUsage);
        }
    }

    @Override
    public final void onMemoryAvailable(long memoryAvailable) {
        for(MemoryListener listener : memoryListeners) {
            listener.onMemoryAvailable(memoryAvailable);
        }
    }

    @Override
    public final void onNetworkTypeChanged(int networkType, String operator) {
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onNetworkTypeChanged(networkType, operator);
        }
    }

    @Override
    public final void onSessionCountChanged(int sessionCount) {
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onSessionCountChanged(sessionCount);
        }
    }

    @Override
    public final void onRxBytesChanged(int rxBytes) {
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onRxBytesChanged(rxBytes);
        }
    }

    @Override
    public final void onTxBytesChanged(int txBytes) {
        for(NetworkMonitorListener listener : networkListeners) {
            listener.onTxBytesChanged(txBytes);
        }
    }

    @Override
	public final void onBatteryChanged(int level, int voltage, int status, boolean chargerValid) {
        for(BatteryStatusListener listener : batteryListeners) {
            listener.onBatteryChanged(level, voltage, status, chargerValid);
        }
	}

	@Override
	public final void onTemperatureChanged(int temperature) {
        for(BatteryStatusListener listener : batteryListeners) {
            listener.onTemperatureChanged(temperature);
        }
	}

	@Override
	public final void onCurrentChanged(int current) {
        // Called from BatteryStatus's timer thread, unlike the other two battery callbacks, which
        // come from its broadcast receiver.
        for(BatteryStatusListener listener : batteryListeners) {
            listener.onCurrentChanged(current);
        }
	}

    @Override
    public final void onAlertDatabaseReady(AlertDatabaseModel database) {
        // Also reached synchronously from inside addAlertListener through
        // AlertDatabaseLoader.start.
        for(AlertDatabaseListener2 listener : alertListeners) {
            listener.onAlertDatabaseReady(database);
        }
    }

    public static String getCoyoteId() {
        // Reads the "coyoteId" string preference, passing null as the default.
        return CoyoteApplication.getInstance().getPreferences().getStringValue("coyoteId", null);
    }

}
