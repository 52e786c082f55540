/*
 * Handles long presses on dialer controls, picking the action from the index set by
 * DialerFragment: extra characters on the star, hash and 0 keys, a voicemail call on key 1,
 * clearing the field on delete, and showing the caret on the number field. Returning true consumes
 * the press, while false leaves it to the view's own long-press handling. The call branch places
 * the call and disables the call button, just like a tap on the call button.
 */
package max

import android.view.KeyEvent
import android.view.View

import kotlinx.android.synthetic.main.dialer_activity.*
import max.DialerFragment.Companion.logger
import max.DialerFragment.Companion.sendKeyPress
import org.koin.core.component.get

class DialerLongClickListener(
    private val index: Int,
    private val host: DialerFragment
) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            when (index) {
                0 -> {
                    logger.logUser("Long press * button (,)")
                    sendKeyPress(host, view, KeyEvent.KEYCODE_COMMA)
                    return true
                }
                1 -> {
                    logger.logUser("Long press # button (;)")
                    sendKeyPress(host, view, KeyEvent.KEYCODE_SEMICOLON)
                    return true
                }
                2 -> {
                    val accessNumber = AccountTypes.getString("access number")
                    // Without a stored access number the press is not consumed and no call is
                    // made.
                    if (accessNumber.isNullOrEmpty()) {
                        return false
                    }
                    logger.logUser("Long press Voicemail button")
                    host.callButton.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
                    host.get<AnalyticsTracker>().sendEvent("Dialer call VM")
                    // The access number is converted to E.164 before dialling, and the !! throws
                    // if formatting returns null.
                    host.callManager!!.makeCall(
                        host.numberFormatter.formatE164Default(accessNumber)!!,
                        null,
                        null,
                        Tab.DIALER.name,
                        false,
                        host,
                        1
                    )
                    // DialerFragment enables it again on resume or when request 1 returns result
                    // 1.
                    host.callButton.isEnabled = false
                    return true
                }
                3 -> {
                    host.dialedNumberView.isCursorVisible = true
                    // Returns false so the field's own long-press handling, such as text
                    // selection, still runs after the caret is shown.
                    return false
                }
                4 -> {
                    logger.logUser("Long press 0 button (+)")
                    sendKeyPress(host, view, KeyEvent.KEYCODE_PLUS)
                    return true
                }
                5 -> {
                    logger.logUser("Long press Delete button")
                    // Clearing the text fires the fragment's text watcher, which hides the add and
                    // delete buttons.
                    host.dialedNumberView.setText("")
                    return true
                }
                else -> throw KotlinNullPointerException()
            }
        }
    }
