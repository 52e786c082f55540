package max

import com.cysadex.pjsip.PJSUA

/**
 * Supplies the PJSUA instance when it is first needed.
 */
class PjsuaInitializer(val appContext: AppContext) : Function0<PJSUA?> {
    /**
     * May return null. The lazy that wraps it caches that null like any other value.
     */
    override fun invoke(): PJSUA? {
        return appContext.getPjsua()
    }
}
