package max

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri

/**
 * Builds the system ringtone picker intent; the chosen tone comes back in the activity result.
 */
class RingtonePicker(private val context: Context) {
    /**
     * @param current the tone now in use as a URI string, or null when none is set
     * @param type a RingtoneManager TYPE_ constant
     * @param defaultUri the tone offered as the default entry
     * @param showSilent whether a "silent" entry is offered
     * @param titleRes string resource for the picker title
     */
    fun createIntent(current: String?, type: Int, defaultUri: Uri, showSilent: Boolean, titleRes: Int): Intent {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getString(titleRes))
        if (current != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current))
        }
        return intent
    }
}
