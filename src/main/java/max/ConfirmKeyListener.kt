package max

import android.view.KeyEvent
import android.view.View
import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity

/** Enter in the confirm-password box submits the new password, as the button does. */
class ConfirmKeyListener(private val activity: ChangeExpiredPasswordActivity) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false
        }
        if (event.action == KeyEvent.ACTION_UP) {
            activity.submitNewPassword()
        }
        return true
    }
}
