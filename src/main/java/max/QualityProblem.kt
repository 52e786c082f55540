package max

import android.content.Context
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * A call quality problem that can be reported to the user when a call ends. The declaration order
 * is the importance order: CallSession reports the first one whose event was seen during the call.
 */
enum class QualityProblem(val event: CallEvent, private val descriptionResId: Int) {
    NO_AUDIO(CallEvent.NO_PACKETS_RECEIVED_LONG_TERM, R.string.quality_problem_no_audio),
    LOST_WIFI_CONNECTION(CallEvent.LOST_WIFI_CONNECTION, R.string.quality_problem_lost_wifi),
    LOST_CELL_CONNECTION(CallEvent.LOST_CELL_CONNECTION, R.string.quality_problem_lost_cell),
    POOR_QUALITY_ON_WIFI(CallEvent.POOR_QUALITY_ON_WIFI, R.string.quality_problem_poor_wifi),
    POOR_QUALITY_ON_CELL(CallEvent.POOR_QUALITY_ON_CELL, R.string.quality_problem_poor_cell),
    POOR_QUALITY_ON_WIFI_REMOTE(CallEvent.POOR_QUALITY_ON_WIFI_REMOTE, R.string.quality_problem_poor_remote),
    POOR_QUALITY_ON_CELL_REMOTE(CallEvent.POOR_QUALITY_ON_CELL_REMOTE, R.string.quality_problem_poor_remote),
    SHORT_AUDIO_LOSS(CallEvent.NO_PACKETS_RECEIVED_SHORT_TERM, R.string.quality_problem_short_no_audio);

    /** Image shown beside the description on the call quality screen. */
    val graphicResId: Int
        get() = R.drawable.call_quality_problem

    fun getDescription(context: Context): String = context.getString(descriptionResId)
}
