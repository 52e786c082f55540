package max

import androidx.annotation.StringRes
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * When the user is notified of new messages. code is the stored notify_when value; value is what
 * is written back and sent to analytics.
 */
enum class NotifyWhen(val code: Int, @StringRes val stringId: Int) {
    Never(0, R.string.settings_notify_when_never),
    Voicemail(1, R.string.settings_notify_when_voicemail),
    Text(2, R.string.settings_notify_when_text),
    Both(3, R.string.settings_notify_when_both);

    val value: Int
        get() = code
}
