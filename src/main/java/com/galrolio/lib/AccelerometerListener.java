package com.galrolio.lib;

/**
 * Callbacks for accelerometer readings: raw axis values and detected shakes.
 */
public interface AccelerometerListener {
	
	/**
	 * onAccelerationChanged
	 * @param x Float value of acceleration along the x axis
	 * @param y Float value of acceleration along the y axis
	 * @param z Float value of acceleration along the z axis
	 */
	public void onAccelerationChanged(float x,float y,float z);
	
	/**
	 * onShake
	 * Called with the force of the shake
	 * @param force Float value of shake
	 */
	public void onShake(float force);
}
