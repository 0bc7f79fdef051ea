/*
 * Callbacks for changes in battery charge fields, temperature and average current.
 */
package com.fenlerix.android.monitoring;

public interface BatteryStatusListener {
	void onBatteryChanged(int level, int voltage, int status, boolean chargerValid);
	void onTemperatureChanged(int temperature);
	void onCurrentChanged(int current);
}
