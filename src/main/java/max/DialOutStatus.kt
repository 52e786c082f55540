/*
 * Lists the outcomes of dialling out to a meeting, each with a message string resource, a color
 * resource used to tint the status, and an isError flag. That flag is true only for BUSY,
 * UNAVAILABLE, HANGUP, TIMEOUT and UNKNOWN_ERROR.
 */
package max

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Enum for the dial out status, containing the Android string id and boolean isError parameters
 * for each status option.
 *
 */
internal enum class DialOutStatus(@field:StringRes @param:StringRes val messageResId: Int,
                                  @field:ColorRes @param:ColorRes val colorResId: Int, val isError: Boolean) {
    SUCCESS(R.string.meeting_dial_out_success, R.color.meeting_dial_out_status_success, false),
    /**
     * IDLE has no message: its messageResId is -1, which is not a string resource, so code reading
     * messageResId must handle IDLE before any string lookup.
     */
    IDLE(-1, R.color.meeting_dial_out_status_neutral, false),
    CANCELLED(R.string.meeting_dial_out_cancelled, R.color.meeting_dial_out_status_neutral, false),
    IN_PROGRESS(R.string.meeting_dial_out_in_progress, R.color.meeting_dial_out_status_neutral, false),
    CANCELLING(R.string.meeting_dial_out_cancelling, R.color.meeting_dial_out_status_neutral, false),
    BUSY(R.string.meeting_dial_out_failed_busy, R.color.meeting_dial_out_status_error, true),
    UNAVAILABLE(R.string.meeting_dial_out_failed_unavailable, R.color.meeting_dial_out_status_error, true),
    HANGUP(R.string.meeting_dial_out_failed_hungup, R.color.meeting_dial_out_status_error, true),
    TIMEOUT(R.string.meeting_dial_out_failed_timeout, R.color.meeting_dial_out_status_error, true),
    UNKNOWN_ERROR(R.string.meeting_dial_out_failed, R.color.meeting_dial_out_status_error, true);

    /**
     * True only for IN_PROGRESS and CANCELLING, the states where the dial-out is still pending;
     * CANCELLED and every error state return false.
     */
    fun isInProgressOrCancelling(): Boolean {
        return this == IN_PROGRESS || this == CANCELLING
    }

    companion object
}
