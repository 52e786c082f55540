package max

import org.koin.core.context.GlobalContext

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.main.frontend.MainActivity

/** A fragment displaying the phone tabs: call log, voicemail and faxes.  */
class VoicemailTabsFragment : BaseServiceFragment(), MessageListFragment.PositionListener {

    private var tabAdapter: VoicemailTabPagerAdapter? = null
    private var inbox: MessageListFragment? = null
    private var viewCache: MutableMap<Int, View?>? = null

    private var addedTabs = mutableSetOf<Tab>()


    /**
     * addedTabs keeps insertion order, which matches the order pages were added to the adapter.
     * The inbox's place in the set is therefore its tab index.
     */
    override fun onPositionChanged(unreadCount: Int) {
        var index = -1
        var currentIdx = 0
        for (tab in addedTabs) {
            if (tab == Tab.INBOX) {
                index = currentIdx
                break
            }
            currentIdx++
        }
        // Nothing to update if the inbox tab or the tab layout doesn't exist
        if (index == -1 || getCachedView(R.id.tabLayout) as? TabLayout == null) {
            return
        }
        // The unread_indicator comes from the phone_tab_layout custom view, which buildTabs sets.
        val tab = (getCachedView(R.id.tabLayout) as TabLayout).getTabAt(index)
        if (tab != null) {
            val tabView = tab.customView
            val voicemailsUnreadView = tabView!!.findViewById<TextView>(R.id.unread_indicator)
            val tabDesc = getString(R.string.phone_voicemail_tab_contdesc)

            if (unreadCount == 0) {
                voicemailsUnreadView.visibility = View.GONE
                tab.setContentDescription(tabDesc)
            } else {
                voicemailsUnreadView.visibility = View.VISIBLE
                voicemailsUnreadView.text = unreadCount.toString()
                val numVoicemailsUnheardDesc = resources.getQuantityString(
                    R.plurals.phone_voicemail_tab_unheard_contdesc,
                    unreadCount,
                    unreadCount
                )
                // The description joins the tab name and the plural unheard count, so screen
                // readers hear both.
                tab.setContentDescription("$tabDesc. $numVoicemailsUnheardDesc")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.phone_fragment_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_phone, container, false)
        setHasOptionsMenu(true)
        return view
    }

    /**
     * Ask the call log service to refresh if the call log tab is showing
     */
    fun refreshCallLog() {
        // The service is asked to refresh only while the call log page is the current one.
        if (tabAdapter != null && getCachedView(R.id.viewPager) as? ViewPager != null) {
            val active =
                tabAdapter!!.getItem((getCachedView(R.id.viewPager) as ViewPager).currentItem)
            if (active is CallListFragment) {
                (GlobalContext.get().get(CallLogService::class, null, null) as CallLogService).refresh()
            }
        }
    }

    /** The tab of the page on show, null before the pages are built. */
    val shownTab: Tab?
        get() = (getCachedView(R.id.viewPager) as? ViewPager)?.let { tabAdapter?.items?.getOrNull(it.currentItem)?.kind }

    fun pauseInbox() {
        (inbox?.listController as CursorCallbacks?)?.pause()
    }

    fun resumeInbox() {
        (inbox?.listController as CursorCallbacks?)?.resume()
    }

    /**
     * This rebuilds the tabs when the class of service changes. onServiceConnected registers it
     * and onDestroy unregisters it.
     */
    val cosChangedReceiver: LocalReceiver =
        object : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.COS_CHANGED") {
            override fun onReceive(context: Context, intent: Intent) {
                buildTabs()
            }
        }

    override fun onDestroy() {
        cosChangedReceiver.unregister()
        super.onDestroy()
    }

    /**
     * Refresh the active call log fragment
     */
    fun refreshCurrentTab() {
        if (tabAdapter != null && getCachedView(R.id.viewPager) as? ViewPager != null) {
            val repo = GlobalContext.get().get(NetworkRepository::class, null, null) as NetworkRepository
            if (repo.isConnected()) {
                val active =
                    tabAdapter!!.getItem((getCachedView(R.id.viewPager) as ViewPager).currentItem)
                if (active is CallListFragment) {
                    active.refreshCallLogList()
                }
            }
        }
    }

    /**
     * Select the tab at the given position
     */
    fun selectTab(position: Int) {
        (getCachedView(R.id.viewPager) as ViewPager?)!!.post {
            // The pager is fetched again inside the posted block because the view may have been
            // destroyed before it runs.
            val pager = getCachedView(R.id.viewPager) as ViewPager?
            pager?.currentItem = position
        }
    }

    /**
     * Construct the various tabs
     */
    fun buildTabs() {
        // Pages are added in a fixed order: call log, inbox, faxes. The order of Tab.values() has
        // no effect on it.
        val visible = HashSet<Tab>()
        val tabs = Tab.values()
        for (ti in tabs.indices) {
            val tab = tabs[ti]
            if (tab.isVisible()) {
                visible.add(tab)
            }
        }
        // Create the tabs.
        tabAdapter = VoicemailTabPagerAdapter(this.childFragmentManager)

        if (visible.contains(Tab.CALLLOG)) {

            tabAdapter!!.addTab(
                TabEntry(
                    CallListFragment(), getString(Tab.CALLLOG.getTitle()), Tab.CALLLOG
                )
            )
            addedTabs.add(Tab.CALLLOG)
        }
        if (visible.contains(Tab.INBOX)) {
            // The inbox listens for position changes so that onPositionChanged can update the
            // unread badge on its tab.
            inbox = MessageListFragment().also {
                val arguments = CommonUtils.bundleOf("key:inbox:type", "VOICEMAIL")
                it.positionListener = this
                it.arguments = (arguments)
            }
            tabAdapter!!.addTab(
                TabEntry(
                    inbox!!,
                    getString(R.string.voicemail_tab_title),
                    Tab.INBOX
                )
            )
            addedTabs.add(Tab.INBOX)
        }

        if (visible.contains(Tab.FAXES)) {
            val arguments =
                CommonUtils.bundleOf("key:inbox:type", "FAX")
            val fragment = MessageListFragment().apply {
                setArguments(arguments)
            }
            tabAdapter!!.addTab(
                TabEntry(
                    fragment, getString(R.string.faxes_tab_title), Tab.FAXES
                )
            )
            addedTabs.add(Tab.FAXES)
        }

        // Before the view exists, the adapter is built but not attached.
        if (getCachedView(R.id.viewPager) as? ViewPager == null) return

        (getCachedView(R.id.viewPager) as ViewPager).adapter = tabAdapter

        (getCachedView(R.id.viewPager) as ViewPager).addOnPageChangeListener(object : PageChangeAdapter() {
            override fun onPageSelected(position: Int) {
                // The pages are only paused and resumed when an inbox exists.
                if (inbox == null) return

                val entry = tabAdapter!!.items[position].fragment
                FolderMover.onTabSelected(tabAdapter!!.items[position].kind)
                // The main screen tells the mailbox whether the inbox is on show now.
                (activity as? MainActivity)?.let { it.mainTabHelper.selectTab(it.hasWindowFocus(), it.shownTab) }

                // The inbox controller runs only while its own page is selected, and is paused on
                // every other page.
                if (entry is MessageListFragment && inbox === entry) {
                    (inbox!!.listController as CursorCallbacks?)?.resume()
                } else {
                    (inbox!!.listController as CursorCallbacks?)?.pause()
                }
                if (entry is CallListFragment) {
                    (GlobalContext.get().get(CallLogService::class, null, null) as CallLogService).refresh()
                }
            }
        })

        // Tabs are only shown when there is more than one page.
        if (tabAdapter!!.getCount() <= 1) {
            (getCachedView(R.id.tabLayout) as TabLayout?)!!.visibility = View.GONE
        } else {
            (getCachedView(R.id.tabLayout) as TabLayout?)!!.visibility = View.VISIBLE
            (getCachedView(R.id.tabLayout) as TabLayout?)!!.setupWithViewPager(
                getCachedView(
                    R.id.viewPager
                ) as ViewPager?
            )

            // Use the custom tab layout
            for (i in 0 until (getCachedView(R.id.tabLayout) as TabLayout?)?.tabCount!!) {
                val tab = (getCachedView(R.id.tabLayout) as TabLayout?)!!.getTabAt(i)
                // The custom layout holds the unread indicator that onPositionChanged looks up.
                tab!!.setCustomView(R.layout.phone_tab_layout)
            }
        }
    }


    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        super.onServiceConnected(name, service)
        // The service can connect after the fragment is detached. Building tabs then would need
        // getString and childFragmentManager, which a detached fragment cannot provide.
        if (isAdded) {
            cosChangedReceiver.register()
            buildTabs()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared so that views from a destroyed hierarchy are never returned.
        viewCache?.clear()
    }

    override fun onViewDestroyed() {
        viewCache?.clear()
    }

    /**
     * Before the view exists this returns null and stores nothing. A null lookup result is stored
     * but looked up again on the next call.
     */
    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = mutableMapOf()
        var view: View? = viewCache!!.get(viewId)
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(viewId)
            viewCache!!.put(viewId, view)
        }
        return view
    }


    companion object {
        private const val DEFAULT_TAB = 0
    }
}
