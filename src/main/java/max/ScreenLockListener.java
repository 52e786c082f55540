package max;

/** Told by BaseLockScreenActivity when the proximity lock of the screen comes on or goes off. */
public interface ScreenLockListener {
    void onScreenLockChanged(boolean screenLocked);
}
