/*
 * Both codes call updateUpliftStatus. onCallEnded runs code 0 at once and posts code 1 on handler2
 * 60001 ms later, just past the 60000 ms failure window, which hides the failure text.
 */
package com.cysadex.call.frontend

// Refreshes the uplift status text of the audio call screen
class UpliftRefreshTask(private val which: Int, private val target: Any) : Runnable {

    override fun run() {
        when (which) {
            0 -> {
                (target as InAudioCallActivity).run {
                    updateUpliftStatus()
                }
            }

            1 -> {
                (target as InAudioCallActivity).run {
                    updateUpliftStatus()
                }
            }

            else -> throw NullPointerException()
        }
    }

}
