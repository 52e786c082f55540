package max

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Build

/**
 * Chooser for placing a native call from an activity: picking an app starts the call intent
 * with it. The packages in blacklist are not offered.
 */
class ChooserLauncher(
    private val intent: Intent,
    context: Context,
    title: String,
    apps: List<ResolveInfo>,
    blacklist: Set<String>,
    private val onPermissionDenied: Runnable?,
    private val onWorkProfileAppSelected: Runnable?
) : AppChooserDialog(context, title, apps, blacklist, null, null, true) {

    override fun buildDialogForApp(appInfo: ResolveInfo): Dialog? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appInfo.isCrossProfileIntentForwarderActivity) {
            onWorkProfileAppSelected?.run()
        }
        try {
            launch(appInfo, intent)
        } catch (e: SecurityException) {
            LOG.warn("Not allowed to start ${appInfo.activityInfo.name}: $e")
            onPermissionDenied?.run()
        }
        return null
    }

    /**
     * Starts the call directly when one app can place it, otherwise shows the chooser.
     */
    fun launch() {
        show()
    }

    companion object {
        private val LOG = TaggedLogger(ChooserLauncher::class.java)
    }
}
