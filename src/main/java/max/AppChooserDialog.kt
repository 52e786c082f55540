package max

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.StrictMode
import androidx.appcompat.app.AlertDialog
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Abstract class for an AlertDialog that lets the user choose which
 * application should be  used e.g. to place a call/SMS.
 *
 * Derived classes can customise this dialog, e.g. change the text displayed.
 */
@Suppress("NestedBlockDepth")
abstract class AppChooserDialog @JvmOverloads constructor(
    private val context: Context,
    private val title: String,
    apps: List<ResolveInfo>,
    blacklist: Set<String>,
    private val onLaunch: Runnable?,
    private val onCancel: Runnable?,
    private val cancelable: Boolean
) {
    /**
     * Filtered once at construction. Every later count, index and launch uses this filtered list.
     */
    private val apps: List<ResolveInfo> = filterApps(apps, blacklist)

    /**
     * Empty blacklist and no callbacks. FALLBACK_PACKAGES are still removed by filterApps.
     */
    @JvmOverloads
    constructor(
        context: Context,
        title: String,
        apps: List<ResolveInfo>,
        cancelable: Boolean
    ) : this(
        context,
        title,
        apps,
        emptySet(),
        null,
        null,
        cancelable
    )

    /**
     * Show dialog which lets user choose which application should be used
     * to place call/send SMS.
     */
    fun show() {
        val alert = createDialog()
        alert?.show()
    }

    /**
     * Create the dialog which lets user choose which application should be used
     * to place call/send SMS.
     */
    fun createDialog(): Dialog? {
        val alert: Dialog?
        val launchAppMessage = "single App to use: "
        val launchAppsMessage = "several Apps to use: "
        val cancelAppsMessage = "Cancelled select application method with back button"
        val numApps = apps.size

        // With exactly one app no chooser is shown; the subclass dialog is returned directly, and
        // it may be null.
        if (numApps == 1) {
            // A single application can handle this type of link
            val app = apps[0]
            LOG.info(launchAppMessage + app)
            alert = buildDialogForApp(app)
        } else {
            LOG.info(launchAppsMessage + apps)

            // Either there are multiple apps that can handle this type of link (displaying a chooser)
            // or there aren't any, in which case no list is shown
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(title)
            // With zero apps the dialog shows only the title.
            if (numApps > 0) {
                val appsListAdapter = AppListAdapter(context, apps)
                val onAppSelected = DialogInterface.OnClickListener { _, item ->
                    LOG.logUser("Clicked on application chooser item: $item")
                    // item is the position in the adapter built from apps, so it indexes the same
                    // filtered list.
                    val selectedAppAlert = buildDialogForApp(apps[item])
                    selectedAppAlert?.show()
                }

                alertDialogBuilder.setAdapter(appsListAdapter, onAppSelected)
            }

            // If the user wants, allow them to use the back button to dismiss
            if (cancelable) {
                // onCancel runs only when cancelable was true.
                val cancelListener = DialogInterface.OnCancelListener { dialog ->
                    LOG.logUser(cancelAppsMessage)
                    dialog.dismiss()
                    onCancel?.run()
                }
                alertDialogBuilder.setOnCancelListener(cancelListener)
            }
            alert = alertDialogBuilder.create()
        }

        return alert
    }

    /**
     * Build the alert dialog for launching the chosen application.
     */
    abstract fun buildDialogForApp(appInfo: ResolveInfo): Dialog?

    /**
     * Launch the chosen application with the given intent
     */
    fun launch(appInfo: ResolveInfo, intent: Intent) {
        val packageName = appInfo.activityInfo.packageName
        val activityName = appInfo.activityInfo.name

        LOG.logUser("Starting application with name $activityName")
        // An explicit component sends the intent to the chosen activity, so the system does not
        // resolve it again.
        intent.component = ComponentName(packageName, activityName)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        context.startActivity(intent)
        // Runs only if startActivity returns without throwing.
        onLaunch?.run()
    }

    companion object {
        private val LOG =
            TaggedLogger(AppChooserDialog::class.java)

        /**
         * Packages that are always blacklisted.
         */
        @JvmField
        val FALLBACK_PACKAGES = hashSetOf(
            "com.android.fallback",
            "com.android.bluetooth"
        )

        /**
         * Filter out any app which is in the given blacklist or
         * in the fallback blacklist.
         */
        @JvmStatic
        fun filterApps(apps: List<ResolveInfo>, blacklist: Set<String>): List<ResolveInfo> {
            // Copied so the caller's set is never modified.
            val newblacklist = HashSet(blacklist)
            newblacklist.addAll(FALLBACK_PACKAGES)
            return filterBlacklisted(apps, newblacklist)
        }

        /**
         * Filter out any app whose package name contains an entry of the given blacklist.
         */
        @JvmStatic
        fun filterBlacklisted(appsList: List<ResolveInfo>, falseApps: Set<String>): List<ResolveInfo> {
            val showAppsList: MutableList<ResolveInfo> = ArrayList()
            for (i in appsList.indices) {
                val packageName = appsList[i].activityInfo.packageName
                // Substring match, so an entry also removes any package whose name merely contains
                // it. For example "com.android.bluetooth" removes
                // "com.android.bluetoothmidiservice".
                val isBlacklisted = falseApps.any { blacklistEntry -> packageName.contains(blacklistEntry) }

                if (!isBlacklisted) {
                    LOG.info("app: " + appsList[i].activityInfo.packageName + ':' + appsList[i].activityInfo.name)
                    showAppsList.add(appsList[i])
                } else {
                    LOG.info("blacklisted: $packageName:${appsList[i].activityInfo.name}")
                }
            }
            return showAppsList
        }

        /**
         * Display a message dialog (with no cancel action) with given title and message.
         */
        @JvmStatic
        fun showMessage(context: Context, titleString: String, messageString: String) {
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setTitle(titleString)
            alertDialogBuilder.setMessage(messageString)
            // A null listener means OK only dismisses the dialog.
            alertDialogBuilder.setPositiveButton(R.string.global_OK, null)
            alertDialogBuilder.show()
        }
    }
}
