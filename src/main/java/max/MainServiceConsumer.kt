package max

import com.cysadex.main.frontend.MainActivity

class MainServiceConsumer<T>(private val activity: MainActivity) : ServiceConsumer {

    override fun accept(t: Any?) {
        // Any other payload type throws ClassCastException.
        val state = t as ServiceConnectionState
        when (state.state) {
            ConnectionState.CREATING_CONNECTION -> {
                // A CREATING_CONNECTION state is assumed to carry a ServiceConnected with a
                // LocalBinderInterface binder.
                val connState = state as ServiceConnected
                val service = connState.binder as LocalBinderInterface
                val componentName = connState.componentName
                // The managers are set before loggedInHelper and mainTabHelper receive them.
                activity.accountManager = service.accountManager
                activity.accountManager!!.setActive(false)
                activity.appSettings = service.appSettings
                activity.loggedInHelper.start(activity, activity.accountManager!!)
                MainActivity.LOG.info("onServiceConnected ${componentName.shortClassName}")
                activity.mainTabHelper.attach(connState.binder, activity.accountManager)
                // The tabs are built before any showTab call below.
                activity.setupTabs()
                activity.updateCallStatusIcon()

                val latestTab = activity.selectedTab
                if (latestTab != null) {
                    activity.showTab(latestTab)
                } else {
                    var lastVisibleTab = FolderMover.lastTab()
                    // Without a remembered visible tab, falls back to the tab from
                    // Tab.createCountSource.
                    if (lastVisibleTab == null || !lastVisibleTab.isVisible()) {
                        lastVisibleTab = Tab.createCountSource(activity)!!
                        lastVisibleTab.name
                    }

                    activity.showTab(lastVisibleTab)
                }

                val tabHelper = activity.mainTabHelper
                tabHelper.checkCrashDetected()
                tabHelper.selectTab(activity.hasWindowFocus(), activity.currentTab)
                tabHelper.refreshRegistration()
            }
            ConnectionState.DESTROYING_CONNECTION -> {
                // Dropping these references stops use of a disconnected service.
                activity.callManager = null
                activity.accountManager = null
            }
            else -> {
                // Other states need no handling
            }
        }
    }
}
