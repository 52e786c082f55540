/*
 * Routes clicks from the video call screen's buttons into the call activity. Each listener holds a
 * ClickType action and a target, and onClick branches on the action, casts the target to
 * InVideoCallActivity and calls into it. The activity creates one handler per button in onCreate
 * and passes itself as the target, so any other target type fails the cast on click.
 */
package com.cysadex.call.frontend

import android.view.View
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

/**
 * Button actions that ClickHandler branches on; the activity pairs each one with one view.
 */
enum class ClickType {
    HideKeypad,
    SendVideo,
    Rotate,
    ToggleVideo,
    ShowCallMenu,
    HideCallMenu,
    Keypad
}

/**
 * Both parameters are typed Any, so a mismatch only shows up at click time: an action that is not
 * a ClickType matches no branch and the click does nothing.
 */
class ClickHandler(private val action: Any, private val target: Any) : View.OnClickListener {

    override fun onClick(selectedButton: View?) {
        when (action) {
            // Flips local video; turning it on may only start a camera permission request, yet the
            // analytics event is sent either way.
            ClickType.SendVideo ->
                with(target as InVideoCallActivity) {
                    setLocalVideoEnabled(!localVideoEnabled)
                    analyticsLogger.sendEventWithParam("Video sent", "Call type", callType)
                }
            // Same steps as SendVideo; it is wired to the area around the local preview.
            ClickType.ToggleVideo ->
                with(target as InVideoCallActivity) {
                    setLocalVideoEnabled(!localVideoEnabled)
                    analyticsLogger.sendEventWithParam("Video sent", "Call type", callType)
                }
            ClickType.Rotate -> (target as InVideoCallActivity).onCameraClicked(selectedButton)
            ClickType.Keypad -> (target as InVideoCallActivity).toggleKeypad()
            ClickType.HideKeypad ->
                (target as InVideoCallActivity).let {
                    // Both views are looked up again from the stored layout on every click;
                    // toggleKeypad also reassigns moreButton.
                    it.hideKeypadButton = it.storedContentView!!.findViewById(R.id.hide_keypad_button)
                    it.moreButton = it.storedContentView!!.findViewById(R.id.in_video_more_button)

                    // Only acts while the keypad popup is showing, then restores the More button
                    // that toggleKeypad hid; the !! throws if the activity has no popup.
                    if (it.dtmfPopup!!.isShowing) {
                        it.dtmfPopup?.dismiss()
                        it.hideKeypadButton!!.visibility = View.GONE
                        it.moreButton!!.visibility = View.VISIBLE
                        it.callButtonController.inMeetingMode = false
                        it.callButtonController.updateButtonStates()
                        it.callButtonController.updateButtonStates()
                    }
                }

            // Toggles the menu and its dim overlay together, so after a click the two views share
            // the same visibility.
            ClickType.ShowCallMenu ->
                with(target as InVideoCallActivity) {
                    if (inCallMenu.visibility == View.GONE) {
                        InVideoCallActivity.log.logUser("Clicked 'More' to show in-call menu")
                        inCallMenu.visibility = View.VISIBLE
                        inCallDimming.visibility = View.VISIBLE
                    } else {
                        InVideoCallActivity.log.logUser("Clicked 'More' to hide in-call menu")
                        inCallMenu.visibility = View.GONE
                        inCallDimming.visibility = View.GONE
                    }
                }
            // Leaves the video screen through stopVideo(false), which may open the audio call
            // screen and then finishes the activity.
            ClickType.HideCallMenu ->
                (target as InVideoCallActivity).let {
                    InVideoCallActivity.log.info("Stop video call clicked")
                    it.stopVideo(false)
                }
        }
    }
}
