package max

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

/**
 * Base of the call screens shown over the lock screen. Shows the layout from getLayout, keeps the
 * call ID from the intent's CALL_ID extra and passes proximity lock changes on to a subclass that
 * is a ScreenLockListener.
 */
abstract class BaseLockScreenActivity : AppServiceBindingActivity(), ProximityInterface {

    /** The call this screen is for; -1 when the intent names none. */
    var callId = -1

    abstract fun getLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                .or(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        )
        setContentView(getLayout())
        callId = intent.getIntExtra("CALL_ID", -1)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        callId = intent.getIntExtra("CALL_ID", -1)
    }

    fun getAppContext(): Context = applicationContext

    override fun onProximityChanged(locked: Boolean) {
        (this as? ScreenLockListener)?.onScreenLockChanged(locked)
    }
}
