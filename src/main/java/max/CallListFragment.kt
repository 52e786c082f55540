/*
 * Shows the call history in a paged list, first from a cached copy and then from loader 0, which
 * asks for pageSize rows and grows by twenty each time the user stops scrolling at the end. The
 * call-log manager comes from the bound service, so loading, refresh and clear do nothing until
 * onServiceConnected supplies it. Broadcasts, contact changes, resume and the clear dialog all go
 * through requestReload, which only restarts the loader once the fragment is resumed and the
 * previous load has reported back. Whether the list or the progress view is shown follows
 * listLoaded.
 */
package max

import org.koin.core.parameter.parametersOf

import org.koin.core.context.GlobalContext

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.main.frontend.MainActivity
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import java.util.ArrayList

/** Lists the call history, loaded page by page.
 *
 * Uses a custom CallLogAdapter
 */

class CallListFragment : ServiceBindingFragment(),
    LoaderManager.LoaderCallbacks<List<CallListEntry>>,
    ChatsLifecycleListener,
    PresenceListener,
    SwipeRefreshLayout.OnRefreshListener,
    KoinComponent {

    /**
     * Shared with the nested confirm dialog, which logs through CallListFragment.LOG.
     */
    companion object {
        val LOG = TaggedLogger(CallListFragment::class.java)
    }

    /**
     * Resolves Koin lookups from the global container, the same one the explicit
     * GlobalContext.get() calls in this class use.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Null until onActivityCreated; loadCachedCallLog and onLoadFinished force-unwrap it, so they
     * depend on that having run.
     */
    var adapter: CallLogAdapter? = null

    /**
     * Resolved in onCreate with the host activity passed as the Koin parameter.
     */
    lateinit var chatsController: CallHelper

    /**
     * Compared with a call entry's id in onActivityResult to decide whether the last pressed call
     * button is enabled again.
     */
    var makeCallCorrelator = 0

    // Call log manager from the bound service
    var callLogManager: CallListDao? = null

    // Receiver to tell you that the call list has changed
    lateinit var callListChangedReceiver: CallListChangedReceiver
    /**
     * Registered in onCreate with this fragment as listener, so onContactsUpdated triggers a
     * reload.
     */
    lateinit var contactsChangeReceiver: ContactsChangeReceiver

    //  Flag for if the cos allows refreshing the calllog
    val refreshEnabled = GlobalContext.get().get<AccountSettings>().cosSettings.cos.useNetworkCallHistory

    // For observing contact presence
    lateinit var presenceObserver: PresenceObserver

    /**
     * Assigned in onServiceConnected from the service binder.
     */
    lateinit var callLogHelper: MeetingInviteHelper
    /**
     * True once either the cached list or a loader result is in the adapter; drives list versus
     * progress view.
     */
    var listLoaded = false
    /**
     * Set by onLoadFinished and cleared when the loader restarts, so a pending reload waits for
     * the running load.
     */
    var loaderFinished = false

    /** Set by the call log's chat action once an address has been generated for a number. */
    @JvmField
    var addressGenerated = false
    @JvmField
    var generatedAddress: String? = null
    @JvmField
    var generatedAddressContactId = 0L
    /**
     * Remembers whether the list is already showing so only the first reveal animates; the renamed
     * setter avoids a JVM clash with the inherited setListShown(Boolean).
     */
    @set:JvmName("setListShownFlag") var listShown = false
    /**
     * Set by requestReload and cleared only when reloadIfPending actually restarts the loader.
     */
    var reloadPending = false

    // Flag indicating the fragment is paused
    var paused = false

    /**
     * Rows requested from the loader: 20, then 40, 60 and so on; set to Integer.MAX_VALUE once a
     * load returns fewer rows than asked.
     */
    var pageSize = 20
    /**
     * Cleared with the footer hidden when the last page is short, which stops further paging from
     * the scroll listener.
     */
    var hasMoreItems = true
    var loadingFooter: View? = null
    /**
     * First visible row at the last scroll-state change; saved under "position" and scrolled back
     * to on recreation.
     */
    var scrollPosition = 0
    var loadingTextView: View? = null

    /**
     * Created in onViewCreated and dismissed before a deferred conversation is opened.
     */
    var progressDialog: ProgressDialogFragment? = null
    /**
     * When pendingClear is set, onFragmentResumed opens a conversation with pendingId and
     * pendingNumber, so pendingNumber must be non-null by then.
     */
    var pendingClear: Boolean = false
    var pendingNumber: String? = null
    var pendingId = 0L

    /**
     * Created in onCreate and handed to the list-changed receiver.
     */
    var passwordExpirationHelper: PasswordExpiryChecker? = null

    /** Receiver for broadcasts that the call list has changed. */
    inner class CallListChangedReceiver(val passwordExpirationHelper: PasswordExpiryChecker) : LocalReceiver("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CALL_LIST_CHANGED") {
        /**
         * The reload request and spinner stop run even while paused; only the missed-call handling
         * below is skipped when paused or the password has expired.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (action == intent.action) {
                LOG.info("Received broadcast that call lists have changed")

                requestReload()
                // Stop the refresh spinner
                swipeRefreshLayout!!.isRefreshing = false

                // Evaluated before the paused check, so the expiry state is updated on every
                // matching broadcast.
                val isExpired = passwordExpirationHelper.updateExpired()
                if (paused || isExpired) {
                    return
                }

                LOG.info("In foreground - clear any missed call notification")
                // Null when the host is not a MainActivity, which takes the else branch.
                val serviceType = (activity as? MainActivity)?.currentTab
                // On the phone or call-log tab missed calls are cleared; on any other tab the
                // missed-call count change and any queued mailbox intent are broadcast instead.
                if (serviceType == Tab.PHONE || serviceType == Tab.CALLLOG) {
                    val callLogService: CallLogService = GlobalContext.get().get()
                    callLogService.clearMissedCalls()

                } else {
                    val callLogService: CallLogService = GlobalContext.get().get()
                    synchronized(callLogService) {
                        val missedCallsIntent = Intent("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NumMissedCallsChanged")
                        callLogService.notificationService.sendBroadcast(missedCallsIntent)

                        // The JVM monitor is re-entrant, so the nested block on the same object
                        // does not block; the mailbox is taken and nulled inside it so it is
                        // broadcast once.
                        synchronized(callLogService) {
                            val mailbox = callLogService.pendingMailbox
                            if (mailbox != null) {
                                callLogService.pendingMailbox = null
                                callLogService.notificationService.sendBroadcast(mailbox.createIntent())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called through the listener registered by contactsChangeReceiver.
     */
    override fun onContactsUpdated() {
        LOG.info("Contacts updated - reload")
        requestReload()
    }

    /**
     * Besides reloading, finishes a deferred chat launch: hides the progress dialog and opens the
     * conversation for pendingId and pendingNumber.
     */
    fun onFragmentResumed() {
        requestReload()
        if (pendingClear) {
            pendingClear = false
            progressDialog?.dismiss()
            ChatLauncher.openConversation(requireActivity(), pendingId, pendingNumber!!)
        }
    }

    /**
     * The swipe layout reports pulls to onRefresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout!!.setOnRefreshListener(this)
        progressDialog = ProgressDialogFragment()
    }

    /**
     * Builds the adapter and list view; loader 0 is started here only if the manager is already
     * connected, otherwise onServiceConnected starts it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = CallLogAdapter(parent, this, R.layout.call_list_item)
        listView.also {
            registerForContextMenu(it)

            // To have a loading spinner whilst paging
            loadingFooter = LayoutInflater.from(activity).inflate(R.layout.call_list_loading, null)
            loadingTextView = loadingFooter!!.findViewById(R.id.loadingTextView)
            // Added as non-selectable; the list then wraps the adapter, so view.adapter.count
            // includes this footer row.
            it.addFooterView(loadingFooter, null, false)

            listAdapter = adapter
            val emptyText = getString(R.string.call_log_no_call_history)
            setEmptyText(emptyText)

            // Reset so that the cached list and the next load can fill a recreated view.
            listLoaded = false
            loaderFinished = false
            reloadPending = false

            it.isFastScrollEnabled = false
            it.setBackgroundDrawable(resources.getDrawable(R.drawable.call_list_background, null))
            it.divider = null

            val fieldContentDescription = getString(R.string.call_log_list_view_contdesc)
            it.contentDescription = fieldContentDescription

            if (savedInstanceState != null) {
                it.smoothScrollToPosition(savedInstanceState.getInt("position"))
            }

            it.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    scrollPosition = view.firstVisiblePosition
                    // With 20 rows plus the footer the count is 21, so stopping with position 20
                    // visible means the footer is on screen and the next page is requested.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.lastVisiblePosition >= view.adapter.count - 1
                            && hasMoreItems) {
                        pageSize += 20
                        // Loader 0 must already exist here; its offset is set to the enlarged
                        // pageSize before the reload restarts it.
                        val loader = loaderManager.getLoader<List<CallListEntry>>(0) as? CallHistoryLoader
                        loader!!.offset = pageSize
                        requestReload()
                    }
                }

                override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
            })
        }
        // Shows the stored call log right away when the manager is already connected.
        loadCachedCallLog()

        if (callLogManager != null) {
            loaderManager.initLoader(0, arguments, this)
        }
        updateListVisibility()


    }

    /**
     * Request code 1 is the make-call request; only it is handled before passing to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                LOG.info("make call response correlator $makeCallCorrelator")
                adapter?.also { callLogAdapter ->
                    val unique: Int = makeCallCorrelator
                    callLogAdapter.lastCallButton?.also {
                        CallLogAdapter.LOG.info("enablePreviouslyClickedCallButton $unique")
                        // The button's tag holds its ViewHolder, whose position locates the list
                        // entry.
                        val viewHolder = (it.tag as? CallLogAdapter.ViewHolder)!!
                        val callListEntry = callLogAdapter.getItem(viewHolder.position)!!
                        // The button is re-enabled only when the correlator matches the entry id.
                        if (unique == callListEntry.id) {
                            it.isEnabled = true
                        }
                    }
                }

            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        passwordExpirationHelper = PasswordExpiryChecker(requireActivity())
        val globalKoin = GlobalContext.get()
        chatsController = globalKoin.get<CallHelper> {
            parametersOf(requireActivity())
        }
        // The receiver and presence observer are released in onDestroy.
        callListChangedReceiver = CallListChangedReceiver(passwordExpirationHelper!!)
        callListChangedReceiver.register()

        contactsChangeReceiver = ContactsChangeReceiver(this, 5)
        contactsChangeReceiver.register()

        presenceObserver = PresenceObserver(requireActivity(), this)

        // Don't allow this fragment instance to be retained
        retainInstance = false
        setHasOptionsMenu(true)

    }


    /**
     * Uses the current pageSize and manager, which may still be null if the service is not
     * connected.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<CallListEntry>> {
        LOG.info("onCreateLoader $id")
        return CallHistoryLoader(parent, callLogManager, pageSize) as Loader<List<CallListEntry>>
    }

    /**
     * Voicemail items are removed from the shared menu; refresh stays available only when the
     * account allows network call history and the manager is connected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.removeItem(R.id.voicemail_list_menu_mark_all)
        menu.removeItem(R.id.voicemail_list_menu_mark_all_media)
        menu.removeItem(R.id.voicemail_list_menu_delete_all)
        menu.removeItem(R.id.voicemail_list_menu_refresh)
        menu.removeItem(R.id.voicemail_list_menu_deleted_items)

        if (refreshEnabled && callLogManager != null) {
            swipeRefreshLayout!!.isEnabled = true
        } else {
            menu.removeItem(R.id.call_log_refresh)
            swipeRefreshLayout!!.isEnabled = false
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    override fun onDestroy() {
        callListChangedReceiver.unregister()
        contactsChangeReceiver.unregister()

        presenceObserver.disposable.dispose()
        super.onDestroy()
    }

    /**
     * A null result leaves all state unchanged, including loaderFinished, so pending reloads keep
     * waiting.
     */
    override fun onLoadFinished(loader: Loader<List<CallListEntry>>, data: List<CallListEntry>?) {
        val calls = data
        LOG.info("onLoadFinished ${loader.id} size ${calls?.size}")
        if (calls != null) {
            adapter!!.setItems(calls)
            this.listLoaded = true
            this.updateListVisibility()
            // Set before reloadIfPending so a reload requested during this load can start now.
            this.loaderFinished = true
            activity?.invalidateOptionsMenu()

            // Example: pageSize 40 and 33 rows returned means the end is reached, so the footer
            // hides and paging stops.
            if (calls.size < pageSize) {
                loadingTextView!!.visibility = View.GONE
                pageSize = Integer.MAX_VALUE
                hasMoreItems = false
            }
            reloadIfPending()
        }
    }

    /**
     * Empties the adapter so it holds no rows from the released data.
     */
    override fun onLoaderReset(loader: Loader<List<CallListEntry>>) {
        LOG.info("onLoaderReset ${loader.id}")
        adapter?.setItems(ArrayList<CallListEntry>(0))
    }

    /**
     * Clear and refresh act only while the manager is connected; otherwise the item falls through
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.call_log_clear -> {
                callLogManager?.also {
                    LOG.logUser("Selected menu item to clear call list")
                    // The dialog is shown in a back-stack transaction with this fragment as target
                    // so its OK action can reach callLogManager.
                    val transaction = requireFragmentManager().beginTransaction()
                    transaction.addToBackStack(null)

                    val dialog = ClearCallListDialog()
                    dialog.setTargetFragment(this, 0)
                    dialog.show(transaction, "ConfirmClearDialog")
                    return true
                }
            }

            R.id.call_log_refresh -> {
                callLogManager?.also {
                    LOG.logUser("Selected menu item to refresh call list")
                    refreshCallLogList()
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Makes the list-changed receiver skip missed-call handling while in the background.
        paused = true
        callLogManager?.deleteAll()
        super.onPause()
    }

    override fun onRefresh() {
        LOG.logUser("Pull to refresh called")
        refreshCallLogList()
    }

    /**
     * Missed calls are cleared here only on the phone tab.
     */
    override fun onResume() {
        paused = false

        val serviceType = (activity as? MainActivity)?.currentTab
        if (Tab.PHONE === serviceType) {
            val callLogService: CallLogService = GlobalContext.get().get()
            callLogService.clearMissedCalls()
        }
        super.onResume()
        callLogManager?.beginTransaction()

        // Process any outstanding reload request
        if (reloadPending) {
            // Runs reloads that were requested while the fragment was not resumed.
            reloadIfPending()
        }

        updateListVisibility()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("position", scrollPosition)
    }

    /**
     * Connecting the service makes the manager available, shows the cached list, starts loader 0
     * and refreshes the menu.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        super.onServiceConnected(name, service)

        // Throws if the binder is not an ServiceBinderInterface.
        val appServiceBinder = (service as? ServiceBinderInterface)!!
        // Set up a connection to the manager
        callLogManager = appServiceBinder.favouriteDao
        callLogHelper = MeetingInviteHelper(requireActivity(), appServiceBinder)


        loadCachedCallLog()

        // Kick the call log manager to get some data
        if (refreshEnabled) {
            // Asks the manager to fetch only when network call history is enabled, the same call
            // the refresh action makes.
            callLogManager!!.commit()
        }

        // If onActivityCreated already created loader 0, initLoader reuses it rather than starting
        // a second one.
        if (isAdded) {
            loaderManager.initLoader(0, null, this)
        }

        // The menu can change if the call list has gone from
        // unavailable to available; this is indicated when the
        // connection to the call log manager is created.
        parent.invalidateOptionsMenu()

        updateListVisibility()

        callLogManager!!.beginTransaction()
    }

    /**
     * With the manager gone, the menu actions and refresh do nothing.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        callLogManager = null
        super.onServiceDisconnected(name)
    }

    override fun onViewCleanup() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fills the adapter from the manager's stored list once per reset of listLoaded; needs a
     * connected manager and an attached fragment.
     */
    fun loadCachedCallLog() {
        val visible = isAdded
        val manager = callLogManager
        if (!listLoaded && manager != null && visible) {
            val list = manager.all
            if (list != null) {
                listLoaded = true
                adapter!!.setItems(list)
            }
        }

        // Don't show the list initially if we're not ready
        updateListVisibility()
    }

    /** Restart the loader if a reload is pending and the previous
     * load has finished.
     */
    fun reloadIfPending() {
        // Both conditions must hold; otherwise the request stays pending for onResume or the next
        // onLoadFinished.
        if (reloadPending && isResumed) {
            if (loaderFinished) {
                loaderManager.restartLoader(0, null, this)
                reloadPending = false
                loaderFinished = false
            }
        }
    }

    // Show the list if we've loaded it, or show the progress indicator otherwise
    fun updateListVisibility() {
        // Does nothing before the fragment is resumed and its view exists.
        if (isResumed && view != null) {
            LOG.info("Show list? $listLoaded")

            if (listShown) {
                setListShownNoAnimation(listLoaded)
            } else {
                setListShown(listLoaded)
            }
            listShown = listLoaded
        }
    }

    /**
     * Needs the account setting, a connected manager and the feature gate; otherwise the spinner
     * stops at once, and on success the list-changed broadcast stops it.
     */
    fun refreshCallLogList() {
        LOG.info("refreshCallLogList")
        if (refreshEnabled && callLogManager != null && FeatureGate.Mode.EAS.check(R.string.error_toast_preamble_update)) {
            callLogManager?.commit()
            val analytics: AnalyticsTracker = GlobalContext.get().get()
            analytics.sendEventWithParam("Tab refreshed", "Tab",  Tab.CALLLOG)
        } else {
            swipeRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * Every reload goes through here so it waits for a resumed fragment and a finished load.
     */
    fun requestReload() {
        reloadPending = true
        reloadIfPending()
    }

    /** Dialog to confirm clearing the call list.
     */
    class ClearCallListDialog : BaseDialogFragment() {

        override fun onViewDestroyed() {}

        /**
         * The OK button rolls back the manager's data and reloads the list; Cancel only logs.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            super.onCreateDialog(savedInstanceState)
            val builder = AlertDialog.Builder(requireActivity())
            builder.setTitle(R.string.call_log_confirm_title)
            builder.setMessage(R.string.call_log_confirm_body)
            builder.setNegativeButton(R.string.global_Cancel, CancelClearListener)
            builder.setPositiveButton(R.string.global_OK) { _, _ ->
                CallListFragment.LOG.logUser("Confirmed clearing call list")
                // The target set when the dialog was shown must be a CallListFragment.
                val fragment = (targetFragment as? CallListFragment)!!
                LOG.info("Clearing call list")

                val analytics: AnalyticsTracker = GlobalContext.get().get()
                analytics.sendEvent("CL clear list")

                val manager = fragment.callLogManager
                manager?.rollback()
                fragment.requestReload()
            }
            return builder.create()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        /**
         * Only logs; the dialog closes through AlertDialog's own button handling.
         */
        object CancelClearListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                CallListFragment.LOG.logUser("Cancelled clearing call list")
            }
        }

    }

}
