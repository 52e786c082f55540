package max

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.WindowManager

/**
 * Window type for the in-call overlays, and the request for the "display over other apps"
 * permission they need.
 */
class OverlayParamsFactory(private val accountSettings: AccountSettings, private val source: OverlayParamsSource) {

    /** The overlay window type: an application overlay from Android O, else phone or system alert. */
    @Suppress("DEPRECATION")
    fun getWindowType(systemAlert: Boolean): Int = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        systemAlert -> WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        else -> WindowManager.LayoutParams.TYPE_PHONE
    }

    /** Set once the permission screen was opened; it is opened at most once per process. */
    private var asked = false

    /** Overlays are turned on, calls can be made, and the overlay permission is missing. */
    private fun needsPermission(activity: Activity): Boolean =
        !asked && source.isOverlayEnabled && accountSettings.isAnyCallingFeatureEnabled && !Settings.canDrawOverlays(activity)

    /**
     * Opens the system screen for the overlay permission when it is needed: onOpened runs when
     * the screen opened, onDone afterwards in any case. False (and no callback) when not needed
     * or already asked.
     */
    fun requestIfNeeded(activity: Activity, onOpened: () -> Any?, onDone: () -> Any?): Boolean {
        if (!needsPermission(activity)) {
            return false
        }
        asked = true
        try {
            activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)))
            onOpened()
        } catch (e: ActivityNotFoundException) {
            LOG.error("Unable to open overlay permission settings $e")
        }
        onDone()
        return true
    }

    /** On a return to settings: asks when overlays are on but the permission is missing (once per process). */
    fun initialize(activity: Activity, onOpened: () -> Any?, onDone: () -> Any?) {
        requestIfNeeded(activity, onOpened, onDone)
    }

    companion object {
        private val LOG = TaggedLogger(OverlayParamsFactory::class.java)
    }
}
