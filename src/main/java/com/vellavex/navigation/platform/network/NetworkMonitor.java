package com.vellavex.navigation.platform.network;

import com.vellavex.navigation.platform.Platform;
import com.priretia.javax.microedition.util.Log;

import java.util.Vector;

/**
 * Base class for a network connection monitor. Subclasses feed status samples
 * (0 unknown, 1 unavailable, 2 available, 3 disconnected, 4 connected, 5 low
 * throughput) to {@link #applyStatus}, which changes the status once a sample
 * has been seen often enough. Listeners are registered with the shared
 * instance.
 */
public class NetworkMonitor
{
	/**
	 * the currently applied status of the network; this is the status checked
	 * by {@link #isUsable}
	 */
	public int								status;

	/** streaks count the samples of a given state since the status was last set */
	public int								lowThroughputStreak;

	/**
	 * Counts two samples of disconnected in a row before the status changes to disconnected.
	 */
	public int								disconnectedStreak;

	/**
	 * Only counts for the moment, since one connected sample is enough to apply it.
	 */
	public int								connectedStreak;

	public int								unavailableStreak;

	/**
	 * Only counts while the status is unknown or unavailable; from any other status an available
	 * sample never applies.
	 */
	public int								availableStreak;

	public Vector<NetworkMonitorListener>	listeners;

	public NetworkMonitor()
	{
		Log.info(Log.NETWORK_MONITOR, getClass().getName() + "<init>()");
		listeners = new Vector<NetworkMonitorListener>(8);
		// The status field starts at 0, so no change is logged here, but the streak counters are
		// still reset.
		setStatus(0);
	}

	/**
	 * set the current status and reset all streak counters to 0
	 */
	private void setStatus(int __statusNow)
	{
		if (status != __statusNow)
		{
			if (Log.infoEnabled(Log.NETWORK_MONITOR))
			{
				Log.info(Log.NETWORK_MONITOR,
						"status change: " + statusName(status) + " -> " + statusName(__statusNow));
			}
		}
		status = __statusNow;
		// Resetting every streak on each set means a sample of the current status clears any
		// partial streak of another state.
		disconnectedStreak = lowThroughputStreak = connectedStreak = unavailableStreak =
				availableStreak = 0;
	}

	/** return the name of the given status for log literal */
	protected static String statusName(int status)
	{
		switch (status)
		{
			case 5:
			{
				return "low throughput";
			}
			case 4:
			{
				return "connected";
			}
			case 3:
			{
				return "disconnected";
			}
			case 2:
			{
				return "available";
			}
			case 1:
			{
				return "unavailable";
			}
			case 0:
			{
				return "unknown";
			}
			default:
			{
				return "undefined";
			}
		}
	}

	/**
	 * count __statusNow towards the streak of its state. if the streak reaches
	 * its threshold, the network status is set and true is returned; otherwise
	 * false is returned and the status is not changed.
	 *
	 * @return true if state changed
	 */
	protected final boolean applyStatus(int __statusNow)
	{
		boolean statusChanged = false;
		// A sample matching the current status resets all streaks, so for example low throughput,
		// connected, low throughput never reaches two.
		if (status == __statusNow)
		{
			/* always force a set when the status does not change */
			setStatus(__statusNow);
		}
		else
		{
			/*
			 * connected and unavailable apply at once; low throughput, disconnected
			 * and available (only from unknown or unavailable) need two samples
			 */
			if ((__statusNow == 5 && (++lowThroughputStreak >= 2))
					|| (__statusNow == 3 && (++disconnectedStreak >= 2))
					|| (__statusNow == 4 && (++connectedStreak > 0))
					|| ((status == 0 || status == 1) && __statusNow == 2
							&& (++availableStreak >= 2))
					|| (__statusNow == 1 && (++unavailableStreak > 0)))
			{
				setStatus(__statusNow);
				statusChanged = true;
			}
		}
		return statusChanged;
	}

	/**
	 * return true if the network is usable, i.e. the status is anything but
	 * unavailable.
	 * <p>
	 * note that an unknown status also returns {@literal true}
	 * </p>
	 */
	public synchronized boolean isUsable()
	{
		// Unknown (0) counts as usable, so callers see the network as usable before the first
		// sample arrives.
		return status != 1/* unavailable */;
	}

	/***************************************************************************
	 * LISTENERS
	 **************************************************************************/

	public static void addListener(NetworkMonitorListener __listener)
	{
		// Listeners live on the shared instance from the platform; if there is none, the call only
		// logs an error and the listener is dropped.
		final NetworkMonitor instance = Platform.getApi(NetworkMonitor.class);
		if (instance != null)
		{
			synchronized (instance)
			{
				// Null and duplicate listeners are ignored, so adding the same listener twice
				// registers it once.
				if (__listener != null && !instance.listeners.contains(__listener))
				{
					if (Log.debugEnabled(Log.NETWORK_MONITOR))
					{
						Log.debug(Log.NETWORK_MONITOR, "addListener " + __listener);
					}
					instance.listeners.addElement(__listener);
				}
			}
		}
		else
		{
			Log.error(Log.NETWORK_MONITOR, "no network monitor instance!");
		}
	}

	public static void removeListener(NetworkMonitorListener __listener)
	{
		final NetworkMonitor instance = Platform.getApi(NetworkMonitor.class);
		if (instance != null)
		{
			synchronized (instance)
			{
				instance.listeners.removeElement(__listener);
				// Runs while the instance lock is held, so an override must not block on another
				// thread that needs this monitor.
				instance.onStatusChanged();
			}
		}
		else
		{
			Log.error(Log.NETWORK_MONITOR, "no network monitor instance!");
		}
	}

	/**
	 * Hook for subclasses; it does nothing here.
	 */
	protected void onStatusChanged()
	{
	}

}
