/*
 * Builds a text description of the active network and starts phone calls through a tel: intent.
 * NetworkRepository and PermissionManager come from the global Koin container and are resolved on
 * first use. startCall picks a direct call or the dialer from the phone permission, then lists the
 * activities that handle the intent. Given an Application context, it opens a system chooser over
 * those activities filtered by the allowed set; any other context hands the full list, the allowed
 * set and both callbacks to ChooserLauncher. placeCall only forwards to startCall.
 */
package max

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.Koin

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.telephony.TelephonyManager
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App

public class FeatureFlags : KoinComponent {
    /**
     * Given to both chooser paths; how entries are matched is decided by
     * AppChooserDialog.filterApps and ChooserLauncher.
     */
    private val allowedPackages: HashSet<String> = HashSet<String>(3).apply {
        this.addAll(
            arrayOf(
                "com.skype.raider",
                "com.media5corp.m5f.Media5fone",
                "com.cysadex.",
            ),
        )
    }
    /**
     * The SYNCHRONIZED lazy runs the lookup once, even when the first reads come from several
     * threads at the same time.
     */
    private val networkInfoLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<NetworkRepository>() }
    public val networkInfo: NetworkRepository by networkInfoLazy

    /**
     * Resolved with App.INSTANCE and null as its parameters.
     */
    private val permissionCheckerLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<PermissionManager>(parameters = { parametersOf(App.INSTANCE, null) }) }
    private val permissionChecker: PermissionManager by permissionCheckerLazy
    private val telephonyManager: TelephonyManager = App.INSTANCE.getSystemService(TelephonyManager::class.java)!!

    /**
     * Result shape: "Active network " followed by type, optional :subtype, availability,
     * connection, state and flags, then mobile or Wi-Fi details.
     */
    public fun describeActiveNetwork(context: Context): String {
        val builder = StringBuilder()
        val activeNetwork = networkInfo.getActiveNetwork()
        if (activeNetwork != null) {
            builder.append("Active network ")
            builder.append(activeNetwork.typeName)
            // The colon and subtype are added only when the subtype is not empty.
            builder.append(if ("" == activeNetwork.subtypeName) "" else ":${activeNetwork.subtypeName}")
            builder.append(" available:").append(activeNetwork.isAvailable)
            builder.append(" connected:").append(activeNetwork.isConnected)
            builder.append(" state:").append(activeNetwork.detailedState)
            builder.append(if (activeNetwork.isFailover) " failover" else "")
            builder.append(if (activeNetwork.isRoaming) " roaming" else "")
            val reason = activeNetwork.reason
            // Reason and extra info are each added only when they are non-null and non-empty.
            val reasonDescription = if (reason == null || reason.length == 0) "" else " reason:${activeNetwork.reason}"
            builder.append(reasonDescription)
            val extraInfo = activeNetwork.extraInfo
            val extraInfoDescription = if (extraInfo == null || extraInfo.length == 0) "" else " extra:${activeNetwork.extraInfo}"
            builder.append(extraInfoDescription)
            // Mobile is checked first, so Wi-Fi details appear only when no mobile connection is
            // reported.
            if (networkInfo.isMobileConnected()) {
                val telephonyManager: TelephonyManager = context.getSystemService(TelephonyManager::class.java)!!
                builder.append(" Type:{").append(telephonyManager.phoneType).append(" ")
                builder.append(GlobalContext.get().get<AnalyticsHelper>().networkTypeName(telephonyManager)).append("}")
                builder.append(" Network:{").append(telephonyManager.networkOperator).append(" ")
                builder.append(telephonyManager.networkOperatorName).append(" ")
                builder.append(telephonyManager.networkCountryIso).append("}")
                builder.append(" SIM:{").append(telephonyManager.simOperator).append(" ")
                builder.append(telephonyManager.simOperatorName).append(" ")
                builder.append(telephonyManager.simCountryIso).append("}")
            } else if (networkInfo.isWifiConnected()) {
                val wifiState = networkInfo.getWifiInfo()
                if (wifiState != null) {
                    builder.append("  ").append(wifiState)
                }
            }
        } else {
            // When there is no active network, the result is only this text.
            builder.append(" No active network")
        }
        return builder.toString()
    }

    public fun placeCall(context: Context, number: String, onPermissionDenied: Runnable?, onWorkProfileAppSelected: Runnable?) {
        startCall(context, number, onPermissionDenied, onWorkProfileAppSelected)
    }

    public fun startCall(context: Context, number: String, onPermissionDenied: Runnable?, onWorkProfileAppSelected: Runnable?) {

        LOGGER.info("Place native cell call to $number")

        // With the PHONE group granted, ACTION_CALL dials at once; otherwise ACTION_DIAL only
        // opens the dialer with the number filled in.
        val intentAction = if (permissionChecker.isGroupGrantedOrNotify(AppPermission.PHONE)) {
            LOGGER.info("User has granted the phone permission - we can place the call immediately")
            Intent.ACTION_CALL
        } else {
            LOGGER.info("User has not granted the phone permission - we have to just open the dialer")
            Intent.ACTION_DIAL
        }

        val intent = Intent(intentAction)
        intent.data = Uri.parse("tel:$number")
        // Needed because the context may be the Application, and starting an activity from outside
        // an activity requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        val packageManager: PackageManager = context.packageManager
        // Every activity that can handle this tel: intent, before filtering.
        val phoneActivitiesList = packageManager.queryIntentActivities(intent, 0)

        if (context is Application) {
            // Without an activity, offer the allowed apps in a system chooser.
            val filteredActivities: List<ResolveInfo> = AppChooserDialog.filterApps(phoneActivitiesList, allowedPackages)

            val initialIntents = ArrayList<Intent>()
            // Each filtered activity gets its own copy of the intent, pinned to that activity's
            // component and package.
            val systemPrompt = filteredActivities.map {
                val intentCopy = Intent(intent)
                val intentInfo = it.activityInfo
                intentCopy.component = ComponentName(intentInfo.packageName, intentInfo.name)
                intentCopy.setPackage(it.activityInfo.packageName)
                initialIntents.add(intentCopy)
            }

            // The first intent is the chooser's target, the rest are offered as initial intents.
            val chooserIntent = Intent.createChooser(
                if (initialIntents.isEmpty()) Intent() else initialIntents.removeAt(0),
                context.getString(R.string.make_call_dialog_title),
            )
            // The chooser is started from the Application too, so it needs the new-task flag as
            // well.
            chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Example: with three matching apps, the first is the target and the other two go into
            // EXTRA_INITIAL_INTENTS; with none, the target is an empty Intent.
            if (initialIntents.isNotEmpty()) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toTypedArray())
            }
            context.startActivity(chooserIntent)
        } else {
            // Only this path receives onPermissionDenied and onWorkProfileAppSelected; the
            // Application path never runs them.
            ChooserLauncher(
                intent,
                context,
                context.getString(R.string.make_call_dialog_title),
                phoneActivitiesList,
                allowedPackages,
                onPermissionDenied,
                onWorkProfileAppSelected,
            ).launch()
        }
    }

    /**
     * Asks the package manager on every read instead of caching the answer.
     */
    public val hasTelephonyFeature: Boolean
        get() {
            return App.INSTANCE.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

    /**
     * Points every lazy lookup in this class at the global Koin container.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    companion object {
        private val LOGGER = TaggedLogger(FeatureFlags::class.java)
    }
}
