package max

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * Buttons of the rating page's Play Store dialog. Kind 0 (OK) opens the app's Play Store page,
 * kind 1 (Cancel) does not; both then close the activity.
 */
class DialogClickListener(private val kind: Int, private val activity: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 0) {
            RatingData.LOG.info("Sending the user to the Play Store")
            val uri = Uri.parse("market://details?id=" + activity.packageName)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                RatingData.LOG.warn("No app to open $uri")
            }
        }
        activity.finish()
    }
}
