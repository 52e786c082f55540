package max

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

/** The apps that can take several files shared at once. */
object ShareTargets {
    @JvmStatic
    fun queryTargets(packageManager: PackageManager): List<ResolveInfo> {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.type = "*/*"
        return packageManager.queryIntentActivities(intent, 0)
    }
}
