/*
 * Turns orientation-sensor readings into rotations of two images and a degree label. The
 * constructor looks up the default orientation sensor once. start registers for updates only when
 * that sensor exists, and stop unregisters. Callers may set arrowView and arrowKiblatView at any
 * time, and a view that is still null is skipped on each reading.
 */
package com.pelrivex.waktusolatlite.solat;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Reads the device's orientation sensor. Each reading turns the compass image by the heading and
 * the qiblah image by the qiblah bearing relative to the heading, and writes the bearing in the
 * degree text.
 */
public class SolatCompass implements SensorEventListener {

	public ImageView arrowView;
	public ImageView arrowKiblatView;
	public float currentKiblatAzimuth;
	public float offsetKiblatAzimuth;

	private final SensorManager sensorManager;
	private final Sensor sensor;
	private final TextView txtDegree;

	@SuppressWarnings("deprecation")
	public SolatCompass(Activity activity, float currentKiblatAzimuth, float offsetKiblatAzimuth, TextView txtDegree) {
		this.currentKiblatAzimuth = currentKiblatAzimuth;
		this.offsetKiblatAzimuth = offsetKiblatAzimuth;
		this.txtDegree = txtDegree;
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION is deprecated, hence the suppression. On a device without it this is
		// null, and isSensorAvailable then returns false.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public boolean isSensorAvailable() {
		return sensor != null;
	}

	public void start() {
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float heading = event.values[0];
		if (arrowView != null)
			arrowView.setRotation(-heading);
		if (arrowKiblatView != null)
			arrowKiblatView.setRotation(currentKiblatAzimuth - heading);
		if (txtDegree != null)
			txtDegree.setText(Math.round(currentKiblatAzimuth) + "\u00B0");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
