/*
 * Turns accelerometer readings into shake events. start registers for the first accelerometer
 * found. A reading taken more than 50 ms after the last sampled one becomes a speed figure. Four
 * fast readings with no gap over 500 ms fire onShake, at most once per 500 ms. stop unregisters
 * the listener.
 */
package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * A shake detector class.
 * 
 * 
 */

public class ShakeDetector implements SensorEventListener
{
	private static final int FORCE_THRESHOLD = 1700;
	private static final int TIME_THRESHOLD = 50;
	private static final int SHAKE_TIMEOUT = 500;
	private static final int SHAKE_DURATION = 500;
	private static final int SHAKE_COUNT = 4;

	private Context context;
	private SensorManager sensorManager;
	private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
	private long lastUpdate;
	private long lastShakeTime;
	private long lastSpikeTime;
	private int shakeCount = 0;
	private ShakeListener shakeListener;

	public ShakeDetector(Context context)
	{
		this.context = context;
	}

	public void start()
	{
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null)
		{
			throw new UnsupportedOperationException("Sensors not supported");
		}
		boolean supported = false;
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		supported = !sensors.isEmpty();
		// With no accelerometer, start registers nothing and readings never arrive.
		if (supported)
		{
			sensorManager.registerListener(this, sensors.get(0), SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void setShakeListener(ShakeListener listener){
		this.shakeListener = listener;
	}

	public void stop()
	{
		if (sensorManager != null)
		{
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;

		long now = System.currentTimeMillis();

		// More than 500 ms since the last fast reading restarts the count.
		if ((now - lastSpikeTime) > SHAKE_TIMEOUT)
		{
			shakeCount = 0;
		}

		if ((now - lastUpdate) > TIME_THRESHOLD)
		{
			long diff = now - lastUpdate;
			// The change in the summed x+y+z values is divided by the elapsed ms and scaled by
			// 10000. For example, a change of 12 over 60 ms gives 12/60*10000 = 2000, which is
			// above 1700.
			float speed = Math.abs(event.values[0] + event.values[1] + event.values[2] - lastX - lastY - lastZ) / diff * 10000;
			if (speed > FORCE_THRESHOLD)
			{
				// Needs the fourth spike and more than 500 ms since the last shake; firing resets
				// the count to zero.
				if ((++shakeCount >= SHAKE_COUNT) && (now - lastShakeTime > SHAKE_DURATION))				
				{
					lastShakeTime = now;
					shakeCount = 0;
					if (shakeListener != null)
					{
						shakeListener.onShake();
					}
				}
				lastSpikeTime = now;
			}
			lastUpdate = now;
			lastX = event.values[0];
			lastY = event.values[1];
			lastZ = event.values[2];
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

}
