package com.cysadex.main.frontend

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.pjsip.PJSUA
import com.cysadex.util.frontend.NoSwipePager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import max.AccountCallsInfo
import max.AccountInterface
import max.AppContext
import max.BottomNavSelectListener
import max.CallBarBinder
import max.CallManager
import max.CallPullMonitor
import max.CallStatus
import max.CallTracker
import max.ContactIntents
import max.ContactsListFragment
import max.ContactsPickerListener
import max.DisconnectedServiceState
import max.LifecycleLoggingActivity
import max.LogoutHandler
import max.MainScreenItem
import max.MainServiceConsumer
import max.MainTabHelper
import max.RatingNotifier
import max.ServiceConnected
import max.Tab
import max.TabPagerAdapter
import max.TaggedLogger
import max.TextLinkUtils
import max.ToolbarClickListener
import max.VoicemailTabsFragment

/**
 * The main screen: a toolbar, a pager with one page per bottom-bar tab (contacts, phone, chat,
 * meetings, as the class of service allows), the bar of a call or meeting to return to, and the
 * bottom navigation. The start tab comes from the "TabId" or "TabIdToFocus" extra.
 */
class MainActivity : LifecycleLoggingActivity(), ContactsPickerListener, java.util.Observer {

    companion object {
        @JvmField
        val LOG = TaggedLogger(MainActivity::class.java)
    }

    @JvmField
    var accountManager: AccountInterface? = null

    @JvmField
    var appSettings: AppContext? = null

    @JvmField
    var callManager: CallManager? = null

    @JvmField
    var ratingManager: RatingNotifier? = null

    @JvmField
    var lastClickTime = 0L

    @JvmField
    var phoneTabIndex = -1

    @JvmField
    var chatTabIndex = -1

    /** Text typed into the contacts search bar. */
    @JvmField
    val searchSubject: PublishSubject<String> = PublishSubject.create()

    /** The contacts list follows the search bar's text. */
    override fun searchTextObservable(): Observable<String> = searchSubject.hide()

    @JvmField
    var accountCalls: CallTracker? = null

    @JvmField
    var callPullStatusTracker: CallPullMonitor? = null

    @JvmField
    var accountCallsInfo: AccountCallsInfo? = null

    lateinit var loggedInHelper: LogoutHandler
    lateinit var mainTabHelper: MainTabHelper

    /** The tab asked for by the starting intent, shown once the service is connected. */
    var selectedTab: Tab? = null

    private lateinit var tabAdapter: TabPagerAdapter
    private val viewCache = HashMap<Int, View?>()
    private val serviceConsumer = MainServiceConsumer<Any>(this)

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            serviceConsumer.accept(ServiceConnected(name, service))
            callPullStatusTracker?.addObserver(this@MainActivity)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            serviceConsumer.accept(DisconnectedServiceState(name))
        }
    }

    val currentTabItem: MainScreenItem?
        get() = tabAdapter.items.getOrNull(findViewCached<NoSwipePager>(R.id.activityMainViewPager).currentItem)

    val currentTab: Tab?
        get() = currentTabItem?.tabEnum

    /** The tab on show: on the phone page, the page it shows (call log, inbox or faxes). */
    val shownTab: Tab?
        get() = tabAdapter.findFragment(VoicemailTabsFragment::class.java)?.shownTab?.takeIf { currentTab == Tab.PHONE } ?: currentTab

    /** Present once the engine service has handed over the account. */
    val registrationStatus: AccountInterface?
        get() = accountManager

    /** The call the call bar returns to: the first call in progress, or -1. */
    val accountId: Int
        get() = accountCalls?.calls?.firstOrNull { it.isInProgress }?.callId ?: -1

    fun <T : View?> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loggedInHelper = LogoutHandler()
        mainTabHelper = MainTabHelper(this)

        selectedTab = (intent.getSerializableExtra("TabId") ?: intent.getSerializableExtra("TabIdToFocus")) as? Tab
        if (selectedTab == null && savedInstanceState != null) {
            selectedTab = savedInstanceState.getSerializable("current_tab") as? Tab
        }

        tabAdapter = TabPagerAdapter(supportFragmentManager)
        val pager = findViewCached<NoSwipePager>(R.id.activityMainViewPager)
        pager.adapter = tabAdapter
        findViewCached<BrandedBottomNavigation>(R.id.bottomNavigation)
            .setOnTabSelectedListener(BottomNavSelectListener(this, tabAdapter))

        findViewCached<View>(R.id.contactsSearchBack).setOnClickListener(ToolbarClickListener(0, this))
        findViewCached<FloatingActionButton>(R.id.activityMainFab).setOnClickListener(ToolbarClickListener(1, this))
        findViewCached<View>(R.id.profileAndSettingsToolbarButton).setOnClickListener(ToolbarClickListener(2, this))
        findViewCached<ImageView>(R.id.toolbarSearch).setOnClickListener(ToolbarClickListener(3, this))
        findViewCached<ImageView>(R.id.toolbarRating).setOnClickListener(ToolbarClickListener(4, this))
        findViewCached<EditText>(R.id.contactsSearchEditText).addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable) {
                searchSubject.onNext(s.toString())
            }
        })

        setupToolbar()
        mainTabHelper.onCreate(savedInstanceState)
        bindService(Intent(this, AppService::class.java), connection, Context.BIND_AUTO_CREATE)
        // Made after the bind, as CallPullActivity makes its own: this screen observes it once its
        // service is connected, before the monitor's own connection reports the calls.
        callPullStatusTracker = CallPullMonitor(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val tab = (intent.getSerializableExtra("TabId") ?: intent.getSerializableExtra("TabIdToFocus")) as? Tab
        if (tab != null) {
            selectedTab = tab
            if (accountManager != null) {
                showTab(tab)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        callPullStatusTracker?.register()
        mainTabHelper.onResume(currentTab ?: selectedTab)
        if (accountManager != null) {
            updateCallStatusIcon()
        }
    }

    override fun onPause() {
        callPullStatusTracker?.unregister()
        super.onPause()
    }

    /** The call pull monitor's calls, from any thread: the call bar offers the one to pull. */
    override fun update(observable: java.util.Observable, data: Any) {
        if (data is AccountCallsInfo) {
            runOnUiThread {
                accountCallsInfo = data
                updateCallStatusIcon()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("current_tab", currentTab)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mainTabHelper.selectTab(hasFocus, shownTab)
    }

    override fun onDestroy() {
        callPullStatusTracker?.deleteObserver(this)
        callPullStatusTracker?.release()
        mainTabHelper.onDestroy()
        unbindService(connection)
        loggedInHelper.stop()
        super.onDestroy()
    }

    /** The contacts menu's Search item opens the search bar, as the toolbar's search button does. */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.searchIcon) {
            ToolbarClickListener(3, this).onClick(findViewCached(R.id.toolbarSearch))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if (findViewCached<LinearLayout>(R.id.contactsSearchToolbar).visibility == View.VISIBLE) {
            hideContactsSearch()
            return
        }
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 0) {
            setupToolbar()
            updateFabForTab()
        }
    }

    /**
     * Builds the bottom-bar pages from the tabs the class of service allows. Pages that did not
     * change are kept.
     */
    fun setupTabs() {
        val items = ArrayList<MainScreenItem>()
        if (Tab.CONTACTS.isVisible()) {
            items.add(MainScreenItem("CONTACTS", Tab.CONTACTS.title, R.drawable.tab_contacts, Tab.CONTACTS))
        }
        if (Tab.PHONE.isVisible()) {
            items.add(MainScreenItem("PHONE_INBOX_FAXES_CALLLOG", Tab.PHONE.title, R.drawable.tab_phone, Tab.PHONE))
        }
        if (Tab.CHAT.isVisible()) {
            items.add(MainScreenItem("CHAT", Tab.CHAT.title, R.drawable.tab_chat, Tab.CHAT))
        }
        if (Tab.MEETINGS.isVisible()) {
            items.add(MainScreenItem("MEETINGS", Tab.MEETINGS.title, R.drawable.tab_meetings, Tab.MEETINGS))
        }
        if (items == tabAdapter.items) {
            return
        }
        LOG.info("Setting up tabs $items")
        val previous = currentTab
        tabAdapter.items.clear()
        tabAdapter.items.addAll(items)
        tabAdapter.notifyDataSetChanged()
        phoneTabIndex = items.indexOfFirst { it.tabEnum == Tab.PHONE }
        chatTabIndex = items.indexOfFirst { it.tabEnum == Tab.CHAT }

        val navigation = findViewCached<BrandedBottomNavigation>(R.id.bottomNavigation)
        navigation.removeAllItems()
        for (item in items) {
            navigation.addItem(AHBottomNavigationItem(item.titleResId, item.iconResId, R.color.BRAND_TAB_BAR_BACKGROUND_COLOR))
        }
        if (previous != null) {
            showTab(previous)
        }
        updateFabForTab()
    }

    /**
     * Brings the given tab to the front. Call log, inbox, faxes and dialer live on the phone page;
     * settings and the call managers open the settings screen.
     */
    fun showTab(tab: Tab) {
        LOG.info("Show tab $tab")
        when (tab) {
            Tab.SETTINGS, Tab.BCM, Tab.ECM, Tab.ICM -> {
                startActivity(Intent(this, com.cysadex.settings.frontend.SettingsActivity::class.java)
                    .putExtra("TabIdToFocus", tab))
                return
            }
            else -> {}
        }
        val page = when (tab) {
            Tab.DIALER, Tab.CALLLOG, Tab.INBOX, Tab.FAXES -> Tab.PHONE
            else -> tab
        }
        val position = tabAdapter.items.indexOfFirst { it.tabEnum == page }
        if (position == -1) {
            LOG.info("Tab $tab is not shown")
            return
        }
        val navigation = findViewCached<BrandedBottomNavigation>(R.id.bottomNavigation)
        if (navigation.currentItem != position) {
            // Selecting through the bar runs BottomNavSelectListener, which switches the pager.
            navigation.setCurrentItem(position, true)
        } else {
            findViewCached<NoSwipePager>(R.id.activityMainViewPager).setCurrentItem(position, false)
        }
        if (tab == Tab.DIALER) {
            ToolbarClickListener(1, this).onClick(findViewCached(R.id.activityMainFab))
        } else if (page == Tab.PHONE && tab != Tab.PHONE) {
            // The phone page adds its visible pages in the order call log, inbox, faxes.
            val subPosition = listOf(Tab.CALLLOG, Tab.INBOX, Tab.FAXES).filter { it.isVisible() }.indexOf(tab)
            if (subPosition != -1) {
                // Posted: the pager creates the phone page's fragment at its next layout.
                findViewCached<NoSwipePager>(R.id.activityMainViewPager).post {
                    tabAdapter.findFragment(VoicemailTabsFragment::class.java)?.selectTab(subPosition)
                }
            }
        }
        selectedTab = null
    }

    /** The toolbar as the main screen shows it: brand logo and title, profile and settings button. */
    fun setupToolbar() {
        val toolbar = findViewCached<MaxToolbar>(R.id.toolbar)
        // The tabs' fragments put their options menus on it.
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.label_application)
        toolbar.setLogo(R.drawable.in_app_logo)
        toolbar.navigationIcon = null
        toolbar.setNavigationOnClickListener(null)
        toolbar.setPadding(TextLinkUtils.dpToPx(this, 16), 0, 0, 0)
        toolbar.findViewById<View>(R.id.profileAndSettingsToolbarButton).visibility = View.VISIBLE
        findViewCached<LinearLayout>(R.id.toolbarShadow).visibility = View.GONE
        findViewCached<NoSwipePager>(R.id.activityMainViewPager).importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
    }

    /** Shows the main toolbar and bottom bar in place of the contacts search bar. */
    fun showMainToolbar() {
        findViewCached<LinearLayout>(R.id.contactsSearchToolbar).visibility = View.GONE
        val toolbar = findViewCached<MaxToolbar>(R.id.toolbar)
        toolbar.visibility = View.VISIBLE
        toolbar.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        findViewCached<BrandedBottomNavigation>(R.id.bottomNavigation).visibility = View.VISIBLE
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    fun hideContactsSearch() {
        val searchText = findViewCached<EditText>(R.id.contactsSearchEditText)
        searchText.setText("")
        getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(searchText.windowToken, 0)
        showMainToolbar()
        updateFabForTab()
        setShowFavorites(true)
    }

    /** The button acts on the phone (dialer), contacts (new contact) and chat (new chat) pages. */
    fun updateFabForTab() {
        val itemId = currentTabItem?.itemId
        val shown = supportFragmentManager.backStackEntryCount == 0 &&
            (itemId == "PHONE_INBOX_FAXES_CALLLOG" || itemId == "CONTACTS" || itemId == "CHAT")
        findViewCached<FloatingActionButton>(R.id.activityMainFab).visibility = if (shown) View.VISIBLE else View.GONE
    }

    fun setShowFavorites(show: Boolean) {
        tabAdapter.findFragment(ContactsListFragment::class.java)?.setShowFavourites(show)
    }

    fun openNewContact() {
        org.koin.java.KoinJavaComponent.get<ContactIntents>(ContactIntents::class.java)
            .createContact(this, null, 0, null)
    }

    /** The rating button shows while the rating manager allows asking for a rating. */
    fun updateRatingIcon(ratingIcon: ImageView) {
        ratingIcon.visibility = if (ratingManager?.isRatingAllowed == true) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the bar that returns to the active call or meeting. A call that can be pulled
     * fills it first; the binder puts a meeting or call in its place, and hides it when there is
     * none and no call to pull.
     */
    fun updateCallStatusIcon() {
        accountCallsInfo?.callStatus?.let { updatePullableCall(it) }
        val meeting = mainTabHelper.serviceBinder?.meetingController
        CallBarBinder<Any>(this).accept(meeting != null && meeting.isMeetingInProgress())
    }

    /** Fills the call bar with the call that is in progress. */
    fun updateMinimizedCall(callId: Int, pjsua: PJSUA?) {
        findViewCached<TextView>(R.id.callTextTop).text = pjsua?.getRemoteNumber(callId) ?: ""
        findViewCached<TextView>(R.id.callTextBottom).setText(R.string.return_to_active_call_contdesc)
        findViewCached<ImageView>(R.id.callUserIcon).setImageDrawable(null)
        findViewCached<View>(R.id.callAvailableBar).setOnClickListener {
            // The call screen the engine shows for its calls, with their IDs.
            (accountCalls as? max.VoipCallTracker)?.createCallUiIntent(-1)?.let { startActivity(it) }
        }
    }

    /** Fills the call bar with a call on another of the user's phones; a tap opens the screen that pulls it. */
    fun updatePullableCall(call: CallStatus) {
        resetCallBar()
        val bar = findViewCached<View>(R.id.callAvailableBar)
        bar.visibility = View.VISIBLE
        bar.contentDescription = getString(R.string.call_jump_instruction)
        findViewCached<TextView>(R.id.callTextTop).text = call.number
        findViewCached<TextView>(R.id.callTextBottom).setText(R.string.call_jump_instruction)
        bar.setOnClickListener {
            startActivity(Intent(this, com.cysadex.calljump.frontend.CallPullActivity::class.java).putExtra("CallStatus", call))
        }
    }

    fun resetCallBar() {
        findViewCached<TextView>(R.id.callTextTop).text = ""
        findViewCached<TextView>(R.id.callTextBottom).text = ""
        findViewCached<ImageView>(R.id.callUserIcon).setImageDrawable(null)
        findViewCached<ImageView>(R.id.callUserIcon).setPadding(0, 0, 0, 0)
    }
}
