/*
 * Reacts to changes in the engine service connection on behalf of MainActivity. On CONNECTED it
 * copies the binder's interfaces into activity fields, starts the logged-in helper, builds the
 * tabs and icons, and shows a tab. It then has mainTabHelper check for crashes, select the tab and
 * refresh registration. On DISCONNECTED it clears callManager and accountManager.
 */
package max

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.main.frontend.MainActivity

class MainServiceConsumer<T>(private val activity: MainActivity) : ServiceConsumer<Any?> {

    override fun accept(t: Any?) {
        // Any argument that is not a ServiceConnectionState makes this cast throw
        // ClassCastException.
        val state = t as ServiceConnectionState
        when (state.state) {
            ConnectionState.CONNECTED -> {
                // A CONNECTED state is assumed to carry a ServiceConnected with the engine
                // service's ServiceBinderInterface binder.
                val connState = state as ServiceConnected
                val service = connState.binder as ServiceBinderInterface
                val componentName = connState.componentName
                // These fields are filled first because loggedInHelper.start below reads
                // accountManager with !!.
                activity.accountManager = service.accountInterface
                activity.appSettings = service.appContext
                activity.ratingManager = service.ratingNotifier
                activity.accountCalls = service.appContext.callTracker
                activity.loggedInHelper.start(activity, activity.accountManager!!)
                MainActivity.LOG.info("onServiceConnected ${componentName.shortClassName}")
                activity.mainTabHelper.onServiceConnected(connState.binder, activity.accountManager)
                activity.setupTabs()
                activity.updateCallStatusIcon()
                activity.updateRatingIcon(activity.findViewCached(R.id.toolbarRating))

                val latestTab = activity.selectedTab
                // A tab the activity already has selected wins. Otherwise the tab remembered by
                // FolderMover is used if it is still visible.
                if (latestTab != null) {
                    activity.showTab(latestTab)
                } else {
                    var lastVisibleTab = FolderMover.lastTab()
                    // Without a remembered visible tab, falls back to Tab.getDefault.
                    if (lastVisibleTab == null || !lastVisibleTab.isVisible()) {
                        lastVisibleTab = Tab.getDefault(activity)!!
                    }

                    activity.showTab(lastVisibleTab)
                }

                val tabHelper = activity.mainTabHelper
                // These calls run after showTab, so selectTab is given the tab just shown.
                tabHelper.checkCrashDetected()
                tabHelper.selectTab(activity.hasWindowFocus(), activity.shownTab)
                tabHelper.refreshRegistration()
            }
            ConnectionState.DISCONNECTED -> {
                // Drops the service references. Other fields set on connect, such as appSettings,
                // ratingManager and accountCalls, keep their values.
                activity.callManager = null
                activity.accountManager = null
            }
            else -> {
                // Other states need no handling
            }
        }
    }
}
