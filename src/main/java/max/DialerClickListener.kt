/*
 * Turns taps on the dialer's number field and its add, call and delete buttons into actions,
 * picked by the index given when the listener is built. DialerFragment builds one listener per
 * control: 0 for the number field, 1 for add, 2 for call and 3 for delete. Each branch works on
 * the host fragment's dialedNumberView and buttons, and uses the host's callManager, its logger
 * and its sendKeyPress helper.
 */
package max

import android.view.KeyEvent
import android.view.View

import kotlinx.android.synthetic.main.dialer_activity.*
import max.DialerFragment.Companion.logger
import max.DialerFragment.Companion.sendKeyPress
import org.koin.core.component.get

/**
 * index stays fixed for the listener's lifetime, and a tap on a listener whose index is outside 0
 * to 3 throws, so a new control needs its own branch here.
 */
class DialerClickListener(private val index: Int, private val host: DialerFragment) : View.OnClickListener {

        override fun onClick(view: View) {
            when (index) {
                0 -> {
                    // Tapping the field shows the caret again; DialerFragment.updateCursor hides
                    // it whenever the caret sits at the end of the text with nothing selected.
                    host.dialedNumberView.isCursorVisible = true
                    return
                }
                1 -> {
                    logger.logUser("Press Add button with number ${host.dialedNumberView.text}")
                    // Nothing is created while the field is empty; the number goes to
                    // createContact as plain text.
                    if (host.dialedNumberView.length() != 0) {
                        host.addButton.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        host.get<ContactIntents>().createContact(host.parent, host.dialedNumberView.text.toString(), -1, null)
                    }
                    return
                }
                2 -> {
                    // A tap with a number entered places the call, while a tap on an empty field
                    // only fills in the stored last target, so a second tap calls it.
                    if (host.dialedNumberView.length() != 0) {
                        val phoneNumber = host.dialedNumberView.text.toString()
                        logger.logUser("Press Call button, call target: $phoneNumber")
                        host.callButton.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                        host.get<AnalyticsTracker>().sendEvent("Dialer make call")
                        host.callManager!!.makeCall(
                            phoneNumber,
                            null,
                            null,
                            Tab.DIALER.name,
                            false,
                            host,
                            1
                        )
                        // Disabled to stop repeat taps while the call starts; DialerFragment
                        // enables it again in onResume, in onActivityCreated and for request 1
                        // with result 1 in onActivityResult.
                        host.callButton?.let { callButton -> callButton.isEnabled = false }
                    } else {
                        val lastTargetNumber = AccountTypes.getString("last target number", "")

                        logger.logUser("Press Call button, display target: $lastTargetNumber")
                        host.get<AnalyticsTracker>().sendEvent("Dialer show last number")
                        host.dialedNumberView.setText(lastTargetNumber)
                        // Moves the caret to the end so that further keypad digits append to the
                        // filled-in number.
                        host.dialedNumberView.setSelection(host.dialedNumberView.length())
                        host.deleteButton.isPressed = false
                    }
                    return
                }
                3 -> {
                    logger.logUser("Press Delete button")
                    // Delete goes through the same synthetic key path as the digits, so the
                    // field's DialerKeyListener removes the character and then reapplies the
                    // number formatting.
                    sendKeyPress(host, view, KeyEvent.KEYCODE_DEL)
                    return
                }
                else -> throw KotlinNullPointerException()
            }
        }
    }
