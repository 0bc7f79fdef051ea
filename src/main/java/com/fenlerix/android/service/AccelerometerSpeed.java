/*
 * Estimates a signed movement value and integrates it into a distance from accelerometer and
 * magnetic-field events. Magnetic events, combined with the last accelerometer sample, give the
 * device orientation, from which a gravity vector, an azimuth and an axis pair are derived.
 * Accelerometer events subtract a rolling baseline from gravity-corrected readings, choose a
 * direction from the axis pair and azimuth, and add value times elapsed time to distance.
 * Integration starts only after the first successful orientation.
 */
package com.fenlerix.android.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

public final class AccelerometerSpeed implements SensorEventListener {
	private enum Axis2D {
		XY, XZ, YZ;
	}

	private Context context;

	private SensorManager sensorManager;
	private boolean running;

	private Timer timer;
	private double distance = 0;
	private long lastTimestamp = -1;

	public AccelerometerSpeed(Context context) {
		super();
		this.context = context;
		this.sensorManager = (SensorManager)context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Does nothing unless running is set.
	 */
	public final void stop() {
		if (running) {
			running = false;
			this.sensorManager.unregisterListener(this);
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private double deltaX = 0;
	private double deltaY = 0;
	private double deltaZ = 0;
	private int sampleCount = 0;
	private float averageX = 0;
	private float averageY = 0;
	private float averageZ = 0;
	private float sumX = 0;
	private float sumY = 0;
	private float sumZ = 0;
	private double gravityX = 0;
	private double gravityY = 0;
	private double gravityZ = 0;
	private float azimuthOffset = 0;
	private float azimuth;
	private Axis2D axis = Axis2D.XY;
	private boolean hasOrientation;
	private double speed;
	private float[] lastValues;

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			sampleCount++;
			sumX += event.values[0] + gravityX;
			sumY += event.values[1] + gravityY;
			sumZ += event.values[2] + gravityZ;

			// Every 150 samples the sums become the baseline average and restart, so the baseline
			// is the mean of the last full window and stays 0 until the first one completes.
			if (sampleCount == 150) {
				averageX = sumX / sampleCount;
				averageY = sumY / sampleCount;
				averageZ = sumZ / sampleCount;
				sumX = 0;
				sumY = 0;
				sumZ = 0;
				sampleCount = 0;
			}

			// Kept for the magnetic-field branch, which needs an accelerometer vector for
			// getRotationMatrix.
			lastValues = event.values.clone();
			if (hasOrientation) {
				// The first integrated event sets lastTimestamp to its own timestamp, giving
				// diffTime 0, so it only starts the clock.
				if (lastTimestamp < 0) {
					this.lastTimestamp = event.timestamp;
				}
				// Event timestamps are in nanoseconds; dividing by 1E9 gives seconds.
				double diffTime = (event.timestamp - lastTimestamp) / 1E9;

				if (diffTime != 0) {
					deltaX = (event.values[0] + gravityX - averageX);
					deltaY = (event.values[1] + gravityY - averageY);
					deltaZ = (event.values[2] + gravityZ - averageZ);

					double orientation = 0;
					if (axis == Axis2D.XY) {
						orientation = Math.toDegrees(Math.atan2(deltaX, deltaY));
					} else if (axis == Axis2D.XZ) {
						orientation = Math.toDegrees(Math.atan2(deltaX, -deltaZ));
					} else if (axis == Axis2D.YZ) {
						orientation = Math.toDegrees(Math.atan2(deltaY, -deltaZ));
					}
					// Example: on XY with deltaX 0 and deltaY 1, atan2 gives 0°, and azimuth 30
					// makes -60, so forward is true.
					orientation = orientation + azimuth - 90;
					if (orientation > +180) {
						orientation = orientation - 360;
					}
					if (orientation < -180) {
						orientation = orientation + 360;
					}
					boolean forward = orientation < 0;

					lastTimestamp = event.timestamp;
					// Magnitude of the baseline-removed vector, signed by direction.
					speed = (forward ? +1 : -1) * Math.sqrt(deltaX*deltaX + deltaY*deltaY + deltaZ*deltaZ);
					distance = distance + speed*diffTime;
				}
			}
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			float[] rotation = new float[9];
			float[] inclination = new float[9];
			SensorManager.getInclination(inclination);
			// When the matrix cannot be computed, the previous gravity, azimuth and axis stay in
			// place.
			if (SensorManager.getRotationMatrix(rotation, inclination, lastValues, event.values.clone())) {
				float[] orientation = new float[3];
				SensorManager.getOrientation(rotation, orientation);

				// Gravity components from pitch orientation[1] and roll orientation[2], both in
				// radians.
				gravityX = +SensorManager.GRAVITY_EARTH * Math.cos(orientation[1]) * Math.sin(orientation[2]);
				gravityY = +SensorManager.GRAVITY_EARTH * Math.sin(orientation[1]);
				gravityZ = -SensorManager.GRAVITY_EARTH * Math.cos(orientation[1]) * Math.cos(orientation[2]);

				azimuth = (float) Math.toDegrees(orientation[0]) - azimuthOffset;
				if (azimuth > +180) {
					azimuth = azimuth - 360;
				}
				if (azimuth < -180) {
					azimuth = azimuth + 360;
				}

				// XY by default, XZ when pitch is below -45°, YZ when roll is below -45°; the roll
				// test comes last, so pitch -60° with roll -50° gives YZ.
				axis = Axis2D.XY;
				if (Math.toDegrees(orientation[1]) < -45) {
					axis = Axis2D.XZ;
				}
				if (Math.toDegrees(orientation[2]) < -45) {
					axis = Axis2D.YZ;
				}
				hasOrientation = true;
			}
		}
	}
}
