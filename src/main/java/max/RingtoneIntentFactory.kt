package max

import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import androidx.annotation.StringRes

/**
 * Builds the system ringtone-picker intent for a settings row.
 */
class RingtoneIntentFactory(private val context: Context) {

    /**
     * @param current the selected tone's URI string; null or empty selects silent
     * @param type a RingtoneManager.TYPE_* value
     * @param defaultUri the tone offered as "Default"
     * @param showDefault whether the "Default" entry is offered
     */
    fun buildIntent(current: String?, type: Int, defaultUri: Uri, showDefault: Boolean,
                    @StringRes title: Int): Intent {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, context.getString(title))
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultUri)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                if (current.isNullOrEmpty()) null else Uri.parse(current))
        return intent
    }
}
