/*
 * Tracks the device's accelerometer through static state that every caller shares: one
 * SensorManager, one SensorEventListener and a running flag. startListening builds a listener that
 * measures the straight-line distance between each reading and the one before it, and reports a
 * shake when that distance passes the threshold. Shakes are also limited to one per interval.
 * stopListening clears the flag and unregisters that listener, so a second startListening replaces
 * the first listener in the shared field.
 */
package com.galrolio.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the device's accelerometer and hands readings and shakes to an
 * AccelerometerListener.
 */
public class AccelerometerManager {
	private static SensorManager sensorManager;
	private static SensorEventListener sensorEventListener;
	/**
	 * Set from registerListener's result, so it stays false when registration fails, for instance
	 * on a device with no accelerometer.
	 */
	private static boolean running = false;

	public static boolean isListening() {
		return running;
	}

	public static void stopListening() {
		running = false;
		// Skipped when startListening has never run, so calling stop first does nothing.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	public static boolean isSupported(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return !manager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
	}

	public static void startListening(Context context, final float threshold, final int interval,
			final AccelerometerListener listener) {
		// A shake is a change from the previous reading larger than the threshold, reported at
		// most once per interval milliseconds.
		sensorEventListener = new SensorEventListener() {
			private boolean hasLast = false;
			private float lastX, lastY, lastZ;
			// Starts one interval in the past, so the first qualifying change can fire at once.
			private long lastShake = SystemClock.uptimeMillis() - interval;

			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				long now = SystemClock.uptimeMillis();
				if (hasLast) {
					// Euclidean distance between consecutive readings: (1,0,9) to (1,3,5) gives
					// sqrt(0+9+16) = 5.
					float force = (float) Math.sqrt((x - lastX) * (x - lastX)
							+ (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ));
					if (force > threshold && now - lastShake >= interval) {
						lastShake = now;
						listener.onShake(force);
					}
				}
				// The first reading only sets the baseline; no shake can come from it.
				hasLast = true;
				lastX = x;
				lastY = y;
				lastZ = z;
				// Comes after onShake, so a shake is reported before the reading that caused it.
				listener.onAccelerationChanged(x, y, z);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		running = sensorManager.registerListener(sensorEventListener, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}
}
