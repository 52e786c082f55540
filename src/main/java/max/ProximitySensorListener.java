package max;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Registered by ProximityHelper on the proximity sensor: marks the helper suspended while something
 * is near the screen and tells its ProximityInterface each time that changes.
 */
public final class ProximitySensorListener implements SensorEventListener {
    public final ProximityHelper helper;

    public ProximitySensorListener(ProximityHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!helper.listening) {
            return;
        }
        // Anything closer than the sensor's full range counts as near (many sensors only report
        // 0 or their maximum).
        boolean near = event.values[0] < event.sensor.getMaximumRange();
        if (near != helper.sensorSuspended) {
            helper.sensorSuspended = near;
            helper.proximityInterface.onProximityChanged(near);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
