/*
 * Runnable posted on the activity's handler. Code 0 runs 2000 ms after a jump starts and is
 * removed when the jump result arrives. Code 1 runs 5000 ms after startVideoUplift and is removed
 * once video starts.
 */
package com.cysadex.call.frontend

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import max.InCallButtonController

// Resets the jump (0) or video uplift (1) state of the audio call screen after a timeout
class DelayedStateTask(private val which: Int, private val target: Any) : Runnable {

    override fun run() {
        when (which) {
            0 -> {
                (target as InAudioCallActivity).callButtonController
                    .setTransferState(InCallButtonController.TransferState.NONE)
            }

            1 -> {
                (target as InAudioCallActivity).run {
                    videoStartPending = false
                    callButtonController.setUpliftState(InCallButtonController.UpliftState.NONE)
                    // The toast is shown only when this timeout actually fires.
                    toaster.showToastById(R.string.video_start_failed)
                }
            }

            else -> throw NullPointerException()
        }
    }

}
