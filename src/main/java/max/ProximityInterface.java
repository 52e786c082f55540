package max;

/** Told by ProximityHelper when the proximity lock of the screen comes on or goes off. */
public interface ProximityInterface {
    void onProximityChanged(boolean locked);
}
