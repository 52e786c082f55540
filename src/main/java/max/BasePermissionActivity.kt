/*
 * Gates the screen on permission groups: a request disables clicks, and the result callback turns
 * them back on before running the all-granted hook that subclasses override. The check for
 * required groups is separate from the set of groups that gets requested.
 */
package max

import android.os.Build
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Base activity that asks for the app's permission groups before login.
 */
abstract class BasePermissionActivity : AppCompatDelegateActivity(), PermissionCallback {

    open fun setClickableState(state: Boolean) {}

    /**
     * Clicks come back on whether or not every group was granted, and only a full grant reaches
     * onAllPermissionsGranted.
     */
    override fun onPermissionsResult(allGranted: Boolean) {
        setClickableState(true)
        if (allGranted) onAllPermissionsGranted()
    }

    open fun onAllPermissionsGranted() {
    }

    fun hasRequiredPermissions(permissions: PermissionManager): Boolean {
        return permissions.areAllGranted(PermissionGroup.requiredGroups())
    }

    /**
     * The requested groups and the required groups go as separate lists, so more can be asked for
     * than is needed to proceed; clicks stay off until onPermissionsResult runs.
     */
    fun requestPreLoginPermissions(permissions: PermissionManager) {
        setClickableState(false)
        PermissionManager.LOG.error("Requesting all permissions groups to be asked pre login")
        permissions.requestPermissionGroups(
            this,
            PermissionGroup.requestGroups(),
            PermissionGroup.requiredGroups()
        )
    }

    companion object {
        init {
            // Log tag for this class, cut to 23 characters on API 25 and below
            val name = BasePermissionActivity::class.java.simpleName
            SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
            val tag = name + ""
            if (Build.VERSION.SDK_INT <= 25) {
                tag.take(23)
            }
        }
    }
}
