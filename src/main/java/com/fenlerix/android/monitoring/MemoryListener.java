/*
 * Callbacks for changes in available memory and CPU usage.
 */
package com.fenlerix.android.monitoring;

public interface MemoryListener {
	void onMemoryAvailable(long avail);
	void onCpuUsageChanged(int cpuUsage);
}
