/*
 * Feeds readings to a shadow accelerometer and records each callback of AccelerometerManager as a
 * string in heard, in order. It checks that every reading is passed on and that shakes are
 * filtered with a threshold of 2 and an interval of 1000 ms.
 */
package com.galrolio.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {
	private final List<String> heard = new ArrayList<>();
	private SensorManager sensors;
	private Sensor accelerometer;

	@After
	public void stop() {
		// Stops the shared static listener, which would otherwise carry into later tests.
		AccelerometerManager.stopListening();
	}

	private void read(float x, float y, float z) {
		// Delivers one event to every listener registered with the shadow SensorManager.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	@Test
	public void readingsArePassedOnAndShakesReportedAboveTheThresholdOncePerInterval() {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AccelerometerManager.startListening(context, 2f, 1000, new AccelerometerListener() {
			public void onAccelerationChanged(float x, float y, float z) {
				heard.add("reading " + x + " " + y + " " + z);
			}

			public void onShake(float force) {
				heard.add("shake " + force);
			}
		});
		// Baseline only: no previous reading, so no shake.
		read(0f, 0f, 9f);
		read(1f, 0f, 9f); // a change of 1: below the threshold
		// From (1,0,9) to (1,3,5): sqrt(9+16) = 5, above 2.
		read(1f, 3f, 5f); // a change of 5: a shake
		// Also a change of 5, but 0 ms after the last shake, below 1000, so only the reading is
		// reported.
		read(1f, 0f, 9f); // a shake again, within the interval
		// Exactly 1000 ms meets the interval, which only needs to be reached, not exceeded.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		// From (1,0,9) to (1,0,5): a change of 4.
		read(1f, 0f, 5f); // a shake after the interval
		// Each shake entry comes just before the reading that caused it.
		assertEquals(List.of("reading 0.0 0.0 9.0", "reading 1.0 0.0 9.0", "shake 5.0",
				"reading 1.0 3.0 5.0", "reading 1.0 0.0 9.0", "shake 4.0", "reading 1.0 0.0 5.0"),
				heard);
	}
}
