/*
 * Controls a proximity screen lock for one activity in one of two modes chosen at construction.
 * Both modes register a sensor listener when a sensor exists; when sensorMode is false, a native
 * wake lock is also created and held. acquireLock registers the listener and takes the wake lock,
 * and releaseLock undoes both. In sensor mode, releaseLock can also clear the suspended flag and
 * report proximity false to the ProximityInterface. After destroy, acquireLock and releaseLock
 * only log a warning.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

@SuppressLint({"Wakelock"})
public final class ProximityHelper {
    public Activity activity;
    public SensorEventListener sensorListener;
    public ProximityInterface proximityInterface;
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public PowerManager.WakeLock wakeLock;
    // Set true when the listener is registered and false when it is removed.
    public boolean listening;
    public boolean destroyed;
    public final boolean sensorMode;
    // Cleared by releaseLock in sensor mode when resetSensor is true.
    public boolean sensorSuspended;
    public boolean pendingLock;
    public static final TaggedLogger log = new TaggedLogger(ProximityHelper.class);

    // proximitySensor may be null on a device without such a sensor; acquireLock then skips
    // listener registration. The wake lock is created only when sensorMode is false, so wakeLock
    // stays null in sensor mode.
    public ProximityHelper(Activity activity, ProximityInterface proximityInterface, boolean sensorMode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(proximityInterface, "proximityInterface");

        this.activity = activity;
        this.proximityInterface = proximityInterface;
        this.sensorMode = sensorMode;

        TaggedLogger logger = log;
        logger.info("Initialise sensor");

        Context context = this.activity;
        Object systemService = context.getSystemService(SensorManager.class);
        // The activity must provide a SensorManager, or construction fails here.
        Intrinsics.checkNotNull(systemService);
        this.sensorManager = (SensorManager) systemService;
        this.proximitySensor = this.sensorManager.getDefaultSensor(8);

        if (!sensorMode) {
            logger.info("Prepare native proximity lock");

            // The tag is derived from the activity's class, so each activity class gets a distinct
            // wake lock tag.
            String tag = String.valueOf(this.activity.getClass()) + ":ProximityLock";
            CommonUtils.logConcatTwo("Initialise native proximity lock with tag: ", tag, logger);

            Object powerService = this.activity.getSystemService(PowerManager.class);
            Intrinsics.checkNotNull(powerService);
            this.wakeLock = ((PowerManager) powerService).newWakeLock(32, tag);
        }
    }

    // Bit 1 of the mask forces resetSensor to true and bit 2 forces fireCallback to true. For
    // example, a mask of 3 calls releaseLock(true, true), while a mask of 0 passes both arguments
    // through as given.
    public static void releaseLock$default(ProximityHelper proximityHelper, boolean resetSensor, boolean fireCallback, int defaultMask) {
        proximityHelper.releaseLock((defaultMask & 1) != 0 ? true : resetSensor, (defaultMask & 2) != 0 ? true : fireCallback);
    }

    public final void acquireLock() {
        TaggedLogger logger = log;
        logger.info("Acquire proximity lock");

        if (this.destroyed) {
            logger.warn("Already destroyed");
            return;
        } else {
            Sensor sensor = this.proximitySensor;
            // Registration happens only when no listener is held, so repeated acquireLock calls
            // don't stack listeners; unregisterListener clears the field so a later call can
            // register again.
            if (sensor != null && this.sensorListener == null) {
                this.listening = true;

                ProximitySensorListener listener = new ProximitySensorListener(this);
                this.sensorListener = listener;

                boolean registered = this.sensorManager.registerListener(listener, sensor, 2);

                CommonUtils.logConcatBool("Listener registered OK ", registered, logger);
            }

            // The wake lock is taken only when it is not already held, so a second acquireLock
            // doesn't raise its hold count.
            if (!this.sensorMode) {
                PowerManager.WakeLock wakeLock = this.wakeLock;
                if (wakeLock != null && !wakeLock.isHeld()) {
                    logger.info("Acquire native proximity lock");
                    PowerManager.WakeLock heldLock = this.wakeLock;
                    Intrinsics.checkNotNull(heldLock);
                    heldLock.acquire();
                }

                logger.info("Acquired native proximity lock");
            }
        }
    }

    public final void destroy() {
        TaggedLogger logger = log;
        logger.info("destroy called on ProximityHelper instance");

        // Both release steps run before destroyed is set, and neither checks the flag, so a second
        // destroy finds nothing held and does nothing more.
        this.releaseWakeLock();
        this.unregisterListener();
        this.destroyed = true;
    }

    public final void releaseWakeLock() {
        PowerManager.WakeLock wakeLock = this.wakeLock;
        // Runs only while the lock is held, so calling this method twice releases the lock once.
        if (wakeLock != null && wakeLock.isHeld()) {
            log.info("Releasing proximity wake lock");

            PowerManager.WakeLock heldLock = this.wakeLock;
            Intrinsics.checkNotNull(heldLock);
            heldLock.release();

            Context context = this.activity;
            Object systemService = context.getSystemService(PowerManager.class);
            Intrinsics.checkNotNull(systemService);
            String tag = String.valueOf(this.activity.getClass()) + ":ProxWakeUp";
            // Briefly wakes the screen after the proximity lock is released
            ((PowerManager) systemService).newWakeLock(805306394, tag).acquire(10L);
        }
    }

    // Unregisters the listener in both modes; the two flags matter only in sensor mode.
    public final void releaseLock(boolean resetSensor, boolean fireCallback) {
        TaggedLogger logger = log;
        logger.info("Release proximity lock");

        if (this.destroyed) {
            logger.warn("Already destroyed");
            return;
        }

        this.unregisterListener();

        // Native mode returns here after releasing the wake lock, so resetSensor and fireCallback
        // are ignored.
        if (!this.sensorMode) {
            this.releaseWakeLock();
            return;
        }

        if (resetSensor) {
            this.sensorSuspended = false;
        }

        if (fireCallback) {
            // Reports proximity false to the interface, as happens whenever the lock is released
            // in sensor mode with fireCallback set.
            this.proximityInterface.onProximityChanged(false);
        }
    }

    // Safe to call repeatedly: with no listener held it does nothing, and after removing one it
    // clears the field.
    public final void unregisterListener() {
        if (this.sensorListener != null) {
            log.info("Unregistering listener to trigger proximity lock");

            this.listening = false;

            this.sensorManager.unregisterListener(this.sensorListener);
            this.sensorListener = null;
        }
    }
}
