package max

import android.view.View
import com.cysadex.login.changepassword.ChangeExpiredPasswordActivity

/** The expired-password screen's logout link: logs out through the activity's MainTabHelper. */
class LogoutClickListener(private val activity: ChangeExpiredPasswordActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.mainTabHelper.logout()
    }
}
