/*
 * Screen for choosing a contact, log entry or number while a call is active, with tabs, a search
 * bar and automatic closing. onCreate feeds debounced search text into searchSubject, which
 * contact lists read through searchTextObservable. It also picks the starting tab from intent
 * extras or saved state and subscribes to CallStatusMonitor. Tabs and bottom navigation are built
 * in onServiceConnected once AppService is bound, and only when no "TabId" extra was given. update
 * closes the screen when the call count leaves one, and onDestroy releases the monitor, helper and
 * subscriptions.
 */
package com.cysadex.call.frontend

import android.content.ComponentName
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.jakewharton.rxbinding2.widget.textChanges
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.global.App
import com.cysadex.main.frontend.BrandedBottomNavigation
import com.cysadex.util.frontend.NoSwipePager
import com.cysadex.util.tinted.TintedImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import max.AccountCallsInfo
import max.AddCallTabAdapter
import max.AddCallTabListener
import max.AppServiceBindingActivity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import max.CallStatusMonitor
import max.ContactsListFragment
import max.BaseContactsListFragment
import max.ContactsPickerListener
import max.KeyboardUtils
import max.MainTabHelper
import max.Tab
import max.TaggedLogger
import java.util.Observable
import java.util.Observer
import java.util.concurrent.TimeUnit

class AddCallActivity : AppServiceBindingActivity(), ContactsPickerListener, Observer {

    private lateinit var helper: MainTabHelper
    private lateinit var callStatusTracker: CallStatusMonitor
    private var currentTab: Tab? = null
    /**
     * True only for a "TabId" extra, which makes onServiceConnected skip building the pager and
     * navigation.
     */
    private var hasTabExtra = false
    /**
     * Latches once any connected call is reported, so an initial count of zero does not finish the
     * screen.
     */
    private var hadConnectedCalls = false
    /**
     * hide() exposes searchSubject read-only, so consumers cannot push text into it.
     */
    override fun searchTextObservable() = searchSubject.hide()
    @JvmField val searchSubject = PublishSubject.create<String>()
    private val disposables = CompositeDisposable()

    override fun onBackPressed() {
        // While search is open, Back closes search instead of leaving the screen.
        if (findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility == VISIBLE) {
            closeSearch()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        helper = MainTabHelper(this)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.tab_content_frame)

        // debounce emits on a background scheduler, so observeOn returns delivery to the main
        // thread. Typing "abc" quickly yields one value, "abc", 300 ms after the last keystroke.
        disposables.add(findViewById<EditText>(R.id.contactsSearchEditText)
            .textChanges()
            .debounce(300L, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { s -> searchSubject.onNext(s.toString()) })

        with (intent) {
            // Priority: "TabId", then "TabIdToFocus", then saved state, otherwise CONTACTS.
            currentTab = null
            hasTabExtra = false
            if (hasExtra("TabId")) {
                val tab = getSerializableExtra("TabId") as Tab
                LOG.info("Tab to open $tab retrieved from intent extras")
                currentTab = tab
                hasTabExtra = true
            } else if (hasExtra("TabIdToFocus")) {
                val tab = getSerializableExtra("TabIdToFocus") as Tab
                LOG.info("Tab to focus $tab retrieved from intent extras")
                // Removing the extra means a later pass over the same intent does not refocus that
                // tab.
                removeExtra("TabIdToFocus")
                currentTab = tab
            } else if ((savedInstanceState != null) &&
                    savedInstanceState.containsKey("current_tab")) {
                // onSaveInstanceState stores null under this key, so a restore lands here with a
                // null tab and onServiceConnected later picks the default.
                val tab = savedInstanceState.getSerializable("current_tab") as Tab?
                LOG.info("Tab to open $tab retrieved from previous saved instance")
                currentTab = tab
            } else {
                currentTab = Tab.CONTACTS
            }
        }

        helper.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility = VISIBLE
            findViewById<MaxToolbar>(R.id.toolbar).visibility = GONE
            // Favourites are hidden while searching and shown again by closeSearch.
            updateFavoritesVisibility(false)
            findViewById<BrandedBottomNavigation>(R.id.bottomNavigation).visibility = GONE
            findViewById<EditText>(R.id.contactsSearchEditText).requestFocus()
            // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
            getSystemService(InputMethodManager::class.java).showSoftInput(findViewById<EditText>(R.id.contactsSearchEditText), 1)
        }

        findViewById<TintedImageView>(R.id.contactsSearchBack).setOnClickListener {
            closeSearch()
        }

        callStatusTracker = CallStatusMonitor(App.contactProvider);
        // From here on, update receives call-count changes until onDestroy unregisters.
        callStatusTracker.addObserver(this)
    }

    override fun onDestroy() {
        callStatusTracker.unregister()
        callStatusTracker.release()

        helper.onDestroy()

        // Disposing stops debounced search text from reaching searchSubject after the activity is
        // gone.
        disposables.dispose()

        super.onDestroy()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainTabHelper.LOG.logUser("Clicked 'Back'")
        }
        // Every other key returns false, reporting it unhandled, without calling super.
        return if (keyCode == KeyEvent.KEYCODE_BACK) super.onKeyUp(keyCode, event) else false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            if (item.itemId == android.R.id.home) {
                // Routing Home through onBackPressed makes it close an open search first.
                onBackPressed()
                true
            } else super.onOptionsItemSelected(item)

    override fun onResume() {
        with (LOG) {
            info("onResume ${intent} ${intent?.extras}")
            // The focus extra is only logged and dropped here; currentTab is not changed.
            if (intent.hasExtra("TabIdToFocus")) {
                val tab = intent.getSerializableExtra("TabIdToFocus") as Tab
                info("Tab to focus $tab retrieved from intent extras")
                intent.removeExtra("TabIdToFocus")
            }

            helper.onResume(null)

            super.onResume()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Always null, so a recreated activity falls back to the default tab.
        outState.putSerializable("current_tab", null)
        super.onSaveInstanceState(outState)
    }

    override fun onServiceConnected(className: ComponentName?, s: IBinder?) {
        super.onServiceConnected(className, s)

        LOG.info("onServiceConnected ${className!!.shortClassName}")

        helper.onServiceConnected(s, serviceApi)

        // With a "TabId" extra the pager keeps no adapter, so updateFavoritesVisibility does
        // nothing.
        if (!hasTabExtra) {
            val tabAdapter = AddCallTabAdapter(supportFragmentManager)
            // Swiping is off, so tabs change only through the bottom navigation; a limit of 3
            // keeps all three pages alive once created.
            findViewById<NoSwipePager>(R.id.viewPager).pagingEnabled = false
            findViewById<NoSwipePager>(R.id.viewPager).offscreenPageLimit = 3
            findViewById<NoSwipePager>(R.id.viewPager).adapter = tabAdapter

            findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(
                    this,
                    R.string.add_transfer_title)
            updateFavoritesVisibility(true)

            val contactItem = AHBottomNavigationItem(this@AddCallActivity.getString(Tab.CONTACTS.title), resources.getDrawable(R.drawable.tab_contacts, null))
            val callLogItem = AHBottomNavigationItem(this@AddCallActivity.getString(Tab.CALLLOG.title),  resources.getDrawable(R.drawable.tab_history, null))
            val dialerItem = AHBottomNavigationItem(this@AddCallActivity.getString(Tab.DIALER.title),   resources.getDrawable(R.drawable.tab_phone, null))
            findViewById<BrandedBottomNavigation>(R.id.bottomNavigation).addItem(contactItem)
            findViewById<BrandedBottomNavigation>(R.id.bottomNavigation).addItem(callLogItem)
            findViewById<BrandedBottomNavigation>(R.id.bottomNavigation).addItem(dialerItem)
            findViewById<BrandedBottomNavigation>(R.id.bottomNavigation).setOnTabSelectedListener(AddCallTabListener(this))
        }

        // A visible tab from the intent or state is kept; a null or hidden one is replaced by
        // Tab.getDefault.
        currentTab?.let {
            if (it.isVisible) {
                return@onServiceConnected
            }
        }

        currentTab = Tab.getDefault(this)
        currentTab!!.name
    }

    override fun update(o: Observable, arg: Any) = when (arg) {
        is AccountCallsInfo -> {
            LOG.info("Got new AccountCallsInfo, connected calls now: ${arg.connectedCallCount}")
            // For example, counts 0, 1, 1 keep the screen open; a following 2 or 0 finishes it
            // because the latch is set and the count is no longer one.
            hadConnectedCalls = hadConnectedCalls || (arg.connectedCallCount != 0)
            if (hadConnectedCalls && (arg.connectedCallCount != 1)) {
                LOG.info("No longer in a single call, finish the activity")
                finish()
            }
            // Returns Unit so both branches match the Unit result of update.
            Unit
        }
        else -> { }
    }

    // Hides the search bar and restores the toolbar and bottom navigation
    fun closeSearch() {
        findViewById<LinearLayout>(R.id.contactsSearchToolbar).visibility = GONE
        findViewById<MaxToolbar>(R.id.toolbar).visibility = VISIBLE
        updateFavoritesVisibility(true)
        findViewById<BrandedBottomNavigation>(R.id.bottomNavigation).visibility = VISIBLE
        KeyboardUtils.hideSoftKeyboard(this)
    }

    fun updateFavoritesVisibility(shouldShowFavorites: Boolean) {
        // The adapter is null until onServiceConnected sets it, so an earlier call, such as from
        // the search icon, changes nothing.
        val adapter: AddCallTabAdapter? = findViewById<NoSwipePager>(R.id.viewPager).adapter as AddCallTabAdapter?
        adapter?.findFragment(ContactsListFragment::class.java)?.let {
            (it as BaseContactsListFragment).setShowFavourites(shouldShowFavorites)
        }
    }

    companion object {
        /**
         * Shared logger, also used by the other code paths in this activity.
         */
        val LOG = TaggedLogger(AddCallActivity::class.java)
    }
}
