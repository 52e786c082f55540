/*
 * Wraps the ContextCompat and ActivityCompat permission calls. The group-level calls act on every
 * Android permission listed in an AppPermission.
 */
package max

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Android runtime permission calls for PermissionManager. The answer to requestPermissions
 * arrives in the activity's onRequestPermissionsResult.
 */
class PermissionHelper {
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True if any permission in the group needs a rationale, so an empty group gives false.
     */
    fun shouldShowRationale(activity: Activity, group: AppPermission): Boolean =
        group.permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /**
     * The requestCode comes back with the result, which lets the activity match that result to
     * this group.
     */
    fun requestPermissions(activity: Activity, group: AppPermission, requestCode: Int) {
        ActivityCompat.requestPermissions(activity, group.permissions, requestCode)
    }
}
