package max

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.main.frontend.MainActivity
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * This class provides helper functions for managing runtime permissions.
 * If contacts permission was granted the app service is started.
 */
class PermissionManager(private val context: Context, private val callback: PermissionCallback?) : KoinComponent {
    /**
     * Queue of groups still to ask for. The head is the group currently being requested, and
     * onPermissionResult removes index 0 once its answer is in.
     */
    private var pendingGroups = mutableListOf<AppPermission>()
    private var requiredGroups = emptyList<AppPermission>()
    private var callingActivity: Activity? = null

    // The permission helper, resolved lazily through dependency injection.
    private val helper: PermissionHelper by lazy { get<PermissionHelper>() }

    // Keep track of which permission groups have already been requested by this app
    private val permissionStore = PermissionStore()

    // Whether the permanently denied dialog may be shown. It starts as true and is
    // disabled while a rationale dialog is shown, so that both dialogs aren't displayed at the same time.
    private var dialogEnabled = true

    companion object {
        @JvmField
        val LOG = TaggedLogger(PermissionManager::class.java)

        enum class PermissionResult(val label: String) {
            GRANTED("Granted"),
            DENIED("Denied"),
            REVOKED("Revoked"),
            UNKNOWN("Unknown");

            override fun toString(): String {
                return label
            }
        }

        /**
         * Lives in the companion, so it is shared by every PermissionManager in the process. The
         * contacts service start below happens at most once per process, and nothing shown resets
         * the flag.
         */
        var contactsServiceStarted = false

        /**
         * Return a string containing a human-readable summary of the given results of
         * a permission request.
         * @param permissionsRequested The list of permissions that are being requested.
         * @param resultCodes The list of result codes for each entry in permissionsRequested.
         */
        fun toResultString(permissionsRequested: Array<String>, resultCodes: IntArray): String {
            // Codes other than granted, denied and -2 are reported as Unknown rather than
            // rejected.
            val printableResults = resultCodes.map {
                when (it) {
                    PackageManager.PERMISSION_GRANTED -> PermissionResult.GRANTED
                    PackageManager.PERMISSION_DENIED -> PermissionResult.DENIED
                    -2 -> PermissionResult.REVOKED
                    else -> PermissionResult.UNKNOWN
                }
            }
            // For example, two requested permissions with codes [0, -1] give "[p1, p2] [Granted,
            // Denied]".
            return "${permissionsRequested.contentToString()} $printableResults"
        }
    }

    fun hasContactsPermission(): Boolean {
        // Only the first permission of the group is checked.
        return helper.isGranted(context, AppPermission.CONTACTS.permissions[0])
    }

    fun isGroupGrantedOrNotify(permissionGroup: AppPermission): Boolean {
        val granted = isGroupGranted(permissionGroup)
        return granted
    }

    fun areAllGranted(list: List<AppPermission>): Boolean {
        return list.all { isGroupGrantedOrNotify(it) }
    }

    fun isPermanentlyDenied(permissionGroup: AppPermission): Boolean {
        val granted = isGroupGranted(permissionGroup)
        // The API for determining if a permission request was permanently denied is:
        // If the user previously denied the permission, then shouldShowRationale will
        // return true indicating that the rationale should be shown.
        // If the permission was permanently denied, then shouldShowRationale will
        // return false indicating that the rationale should not be shown (instead the
        // permanent denial dialog should be shown).
        val shouldShowRationale = helper.shouldShowRationale(callingActivity!!, permissionGroup)
        // Requires callingActivity to have been set by requestPermissionGroups; otherwise the !!
        // throws.
        return !granted && shouldShowRationale
    }

    fun isGroupGranted(permissionGroup: AppPermission): Boolean {
        // A group counts as granted when its first permission is granted.
        val granted = helper.isGranted(context, permissionGroup.permissions[0])
        if (granted && permissionGroup == AppPermission.CONTACTS) {
            // Make sure our service has started.
            if (!contactsServiceStarted) {
                // Set before starting the service so that repeated grant checks don't start it
                // again.
                contactsServiceStarted = true
                val intent = Intent(context, AppService::class.java)
                intent.action = "contacts_permission_granted"
                // From Android O a background app must use startForegroundService, and the service
                // then has to call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            }
        }
        return granted
    }

    fun onPermissionResult() {
        if (pendingGroups.isNotEmpty()) {
            val permissionGroup = pendingGroups.removeAt(0)

            val requestedGroups = permissionStore.getStringSet("REQUESTED_PERMISSIONS", emptySet())
            // Copied so the set returned by the store is not modified in place before being
            // written back.
            val updatedGroups = HashSet<String>(requestedGroups).toMutableSet()
            updatedGroups.add(permissionGroup.name)
            permissionStore.putStringSet("REQUESTED_PERMISSIONS", updatedGroups)

            val isGranted = when {
                isGroupGranted(permissionGroup) -> "Granted"
                isPermanentlyDenied(permissionGroup) -> "Denied"
                else -> "Permanently Denied"
            }
            LOG.logUser("Received permission result for $permissionGroup: $isGranted")
            val analyticsTracker = get<AnalyticsTracker>()

            analyticsTracker.sendEventWithParams("Permission Action", "Name", permissionGroup.name, "Type", isGranted)
            // dialogEnabled is false while a rationale dialog is in play, so this dialog is
            // suppressed in that case and the queue simply moves on.
            if (!isGroupGranted(permissionGroup) && !isPermanentlyDenied(permissionGroup) && dialogEnabled) { // This group was permanently denied
                LOG.info("$permissionGroup is permanently denied. Displaying the permission permanently denied dialog.")
                val featureNameStr = if (permissionGroup.usesBrandName) {
                    callingActivity!!.getString(R.string.BRAND_NAME)
                } else {
                    callingActivity!!.getString(R.string.permission_permanently_denied_feature)
                }
                val builder = AlertDialog.Builder(callingActivity!!)
                builder.setTitle(permissionGroup.titleRes)
                val message = callingActivity!!.getString(R.string.permission_permanently_denied, featureNameStr)
                builder.setMessage(message)
                builder.setPositiveButton(R.string.global_OK, PermanentDenialClickListener(this, permissionGroup, featureNameStr))
                // Not cancelable, because only the OK listener advances the queue. Dismissing the
                // dialog another way would stall the remaining requests.
                builder.setCancelable(false)
                val dialog = builder.create()
                dialog.show()
            } else {
                requestNextGroup()
            }
        }
    }

    /**
     * Listener for the permanent denial dialog that requests the next group and notifies the
     * callback of the denial.
     */
    inner class PermanentDenialClickListener(val permissionManager: PermissionManager, val group: AppPermission, val featureNameStr: String) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            LOG.logUser("Group $group permanently denied by user in permission dialog.")
            // The next group is requested before the callback is told. Denial of an optional group
            // never reaches the callback.
            permissionManager.requestNextGroup()
            if (!group.isOptional) {
                callback?.onPermissionRequestDenied(featureNameStr)
            }
        }
    }

    /**
     * Adds a listener for the rationale dialog that removes the current pending group from the list
     * of pending groups and notifies the PermissionManager of the denial.
     */
    inner class RationaleClickListener(val permissionManager: PermissionManager, val group: AppPermission, val message: String) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
            val category = "Dialog Action"
            val action = "Name"
            val label = "${group.name}-DENY"
            val analyticsTracker = get<AnalyticsTracker>()
            analyticsTracker.sendEventWithParam(category, action, label)
            LOG.logUser("User denied the $group rationale dialog.")
            pendingGroups.remove(group)
            pendingGroups.add(0, group)
            permissionManager.onPermissionResult()
            if (!group.isOptional) {
                callback?.onPermissionRequestDenied(message)
            }
        }
    }

    private fun requestNextGroup() {
        if (pendingGroups.isEmpty()) {
            LOG.info("All permissions requested. Notifying the callback: $callback")
            // Only the required groups decide the result; optional groups don't affect it.
            // areAllGranted may also start the contacts service.
            callback?.onPermissionsResult(areAllGranted(requiredGroups))
        } else {
            val permissionGroup = pendingGroups.first()
            LOG.info("Requesting permission group $permissionGroup")
            if (helper.shouldShowRationale(callingActivity!!, permissionGroup)) {
                // Blocks the permanent denial dialog while this rationale is showing, so the two
                // never appear together.
                dialogEnabled = false
                LOG.info("Showing a rationale dialog for $permissionGroup")
                var message = callingActivity!!.getString(permissionGroup.dialogTextRes)
                // The suffix is only appended for groups that use the brand name.
                val mustBeGrantedSuffix = callingActivity!!.getString(R.string.permission_must_be_granted, callingActivity!!.getString(R.string.BRAND_NAME))
                if (permissionGroup.usesBrandName) {
                    message = "$message $mustBeGrantedSuffix"
                }
                val builder = AlertDialog.Builder(callingActivity!!)
                builder.setTitle(permissionGroup.titleRes)
                builder.setMessage(message)
                builder.setPositiveButton(R.string.global_OK, RationaleClickListener(this, permissionGroup, message))
                builder.setCancelable(false)
                val dialog = builder.create()
                dialog.show()
            } else {
                // Re-enabled so that a denial of this system request can show the permanent denial
                // dialog.
                dialogEnabled = true
                helper.requestPermissions(callingActivity!!, permissionGroup, 1)
            }
        }
    }

    /**
     * Requests a single group of permissions, which is also marked as required.
     */
    fun requestPermissionGroup(activity: Activity, permissionGroup: AppPermission) {
        LOG.info("Requesting permissions group $permissionGroup")
        // The group is passed as both requested and required, so it is asked for even if it was
        // requested before.
        requestPermissionGroups(activity, listOf(permissionGroup), listOf(permissionGroup))
    }

    /**
     * Requests the given groups of permissions, with the list of permission groups that are required
     * by this feature marked as mandatory. Groups that aren't required are skipped once they have
     * been requested before.
     */
    fun requestPermissionGroups(activity: Activity, permissionGroupsToRequest: List<AppPermission>, requiredPermissionGroups: List<AppPermission>) {
        callingActivity = activity
        // Groups that aren't required and have already been requested, or that are currently granted, don't need to be re-requested.
        pendingGroups = permissionGroupsToRequest.filterNot { group ->
            (!requiredPermissionGroups.contains(group) && permissionStore.getStringSet("REQUESTED_PERMISSIONS", emptySet()).contains(group.name)) || isGroupGranted(group)
        }.toMutableList()
        // Must be set before requestNextGroup, which reports immediately when nothing is pending.
        requiredGroups = requiredPermissionGroups
        LOG.info("Requesting permissions groups $permissionGroupsToRequest, with required groups $requiredPermissionGroups")
        requestNextGroup()
    }

    /**
     * Display a notification that informs the user they are now logged out. Tapping the
     * notification opens the app.
     */
    fun showLoggedOutNotification() {
        val title = context.getString(R.string.logged_out_notify_title)
        val body = context.getString(R.string.logged_out_notify_body, context.getString(R.string.BRAND_NAME_LONG))
        val intent = Intent(context, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        // A fixed notification id of 301 means a repeated logout notification replaces the earlier
        // one instead of stacking.
        val builder = NotificationCompat.Builder(context, "persistent_channel")
        builder.setSmallIcon(R.drawable.notify_icon_issue)
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setContentIntent(pendingIntent)
        // The notification is removed when tapped.
        builder.setAutoCancel(true)
        val built = builder.build()
        val notificationManager = ContextCompat.getSystemService(context, NotificationManager::class.java)!!
        notificationManager.notify(301, built)
    }
}
