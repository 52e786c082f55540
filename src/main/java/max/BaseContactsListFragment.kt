package max

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.disposables.Disposables

import io.reactivex.disposables.Disposable

import io.reactivex.Completable

import io.reactivex.Observable

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R

abstract class BaseContactsListFragment : BaseServiceFragment(), ChatsLifecycleListener, PresenceListener,
LoaderManager.LoaderCallbacks<List<ContactsListData>> {

  private var listView: ListView? = null

  /** Progress bar - display whilst loading. */
  private var progressContainer: View? = null

  /** Whether we are showing favourites. */
  private var showFavourites = false

  /** Adapter for list. */
  protected var contactsAdapter: ContactsListAdapter? = null

  private var contactActionHelper: ContactIntents? = null

  /** Text view to be shown when no contacts have been displayed. */
  private var noContactsView: View? = null

  // Loader specific variables.
  private var loaderRunning = false
  /**
   * loaderRunning and restartLoaderPending are only read and written under synchronized(this). At
   * most one load of loader 0 runs at a time; a reload asked for during a load sets
   * restartLoaderPending, and onLoadFinished starts one more load.
   */
  private var restartLoaderPending = false

  /** Whether we should reload the data when resuming, because we missed an update. */
  private var pendingReload = false

  /** Whether the contacts should be refreshed once the service is connected. */
  private var updateOnConnect = false

  // Remote access variables.
  private var voicemailHelper: VoicemailHelper? = null

  /** Observes presence updates. */
  private var presenceObserver: PresenceObserver? = null

  private var contactsChangeReceiver: ContactsChangeReceiver? = null

  private var contactSearchCallback: ContactSearchLoader.SearchCallback? = null

  private var adapterCacheTime: Long = 0

  /** The id of a contact this list leaves out; 0 for none. */
  var contactId: Long = 0

  /** searchQuery the current query, "" for no filter. */
  internal var searchQuery = ""

  @Suppress("UNCHECKED_CAST")
  private var searchObservable: Observable<String> = Observable.empty()

  /** Subscription to listen to any changes to the current search */
  private var searchSubscription: Disposable = Disposables.disposed()

  /** Subscription to the favourites refresh started when the list has loaded. */
  private var loaderSubscription: Disposable = Disposables.disposed()

  private val handler = Handler()

  /** Receiver for the contactSyncInProgress broadcasts. */
  private val syncStateReceiver: LocalReceiver

  /** The IDs of the work items that have the contact sync in progress. */
  private val contactSyncWorkItems: MutableSet<String> = HashSet()

  val accountService: ContactIntents by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ContactIntents>() }

  protected val syncManager: ContactUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ContactUtils>() }

  val contactRepository: ContactRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ContactRepository>() }

  protected val contactNameFormatter: Lazy<ContactNameFormatter> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<ContactNameFormatter>() }

  /** The account of the bound service; null until it connects. */
  protected val account: AccountInterface?
    get() = appService

  private val searchState: CosFeatureGate by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getKoin().get<CosFeatureGate>() }

  var getFavouritesSingleUseCase: GetFavouritesSingleUseCase? = null

  var favouritesFilter: FavouritesFilter? = null

  var searchFilter: SearchFilter? = null

  var contextFilter: ContextFilter? = null

  var syncFilter: SyncFilter? = null

  var groupSelection: GroupSelection? = null

  var sortFilter: SortFilter? = null

  var typeFilter: TypeFilter? = null

  /** Whether search is enabled for this list. */
  protected open val isSearchEnabled: Boolean
    get() = false

  /**
   * Whether to display groups in this list
   *
   */
  protected open val isGroupListEnabled: Boolean
    get() = false

  /**
   * Whether to display selection for group items in this list
   *
   */
  protected open val isSelectionEnabled: Boolean
    get() = false

  /**
   * Whether to display group presence in this list
   *
   */
  protected open val isPresenceEnabled: Boolean
    get() = false

  /** Whether this fragment supports context menus */
  open fun supportsContextMenu(): Boolean = false

  init {
    // Tracks which sync work items are in progress. As a set, a repeated start adds nothing and
    // removing an unknown name does nothing. The !! throws if a broadcast lacks "work_item_name".
    syncStateReceiver = object : LocalReceiver(
      "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.CONTACTS_SYNC_IN_PROGRESS"
    ) {
      override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra("in_progress", false)) {
          contactSyncWorkItems.add(intent.getStringExtra("work_item_name")!!)
        } else {
          contactSyncWorkItems.remove(intent.getStringExtra("work_item_name")!!)
        }
        LOG.info("Contact sync work items: $contactSyncWorkItems")
      }
    }
  }

  /**
   * position must index a non-null item of a non-null adapter, or this throws.
   */
  fun getContactUri(position: Int): Uri {
    val adapterContact = contactsAdapter!!.getItem(position) as ContactsListData?
    val lookupUri: Uri = ContactsContract.Contacts.getLookupUri(adapterContact!!.id, adapterContact.lookupKey)
    return lookupUri
  }

  fun onSearchClicked(): Boolean {
    LOG.logUser("Clicked search")
    return true
  }

  /** Handle a short click on a contact lookup node. */
  protected abstract fun onContactLookupSelected(lookupUri: Uri)

  /** Handle a short click on a group contact. Default implementation. */
  protected open fun onGroupContactClicked(groupContactId: Long) {
    // Lists that contain group rows must override this, or a click on one throws.
    throw IllegalStateException("Default implementation.  Override if necessary.")
  }

  /** Handle a short click on a BG contact. Default implementation. */
  protected open fun onContactClicked(view: View?, contact: ContactsListData) {
    // Lists that contain BG rows must override this, or a click on one throws.
    throw IllegalStateException("Default implementation.  Override if necessary.")
  }

  /**
   * Set whether we are showing favourites. Pass true to show favourites, pass false to not.
   *
   */
  fun setShowFavourites(newShowFavourites: Boolean) {

    // On an empty adapter, showing favourites adds the header, which then becomes item 0, so no
    // second header is inserted. Hiding favourites on an empty adapter skips the inner notify.
    showFavourites = newShowFavourites

    // Update the data in the adapter immediately (in addition to updating the flag
    // for the next refresh.)
    if (contactsAdapter != null) {
      contactsAdapter!!.run {
        val memberType = ContactsListData.ContactKind.FAVOURITES
        if (count == 0) {
          if (newShowFavourites) add(ContactsListData(memberType)) else return@run
        }

        val firstContact = getItem(0) as ContactsListData?

        if (!newShowFavourites) {
          if (firstContact != null && firstContact.contactKind == memberType) {
            remove(firstContact)
          }
        } else {
          // The header is inserted only when item 0 is not already a header, so repeated calls
          // never stack headers.
          if (firstContact != null && firstContact.contactKind !== memberType) {
            insert(ContactsListData(memberType), 0)
          }
        }
        notifyDataSetChanged()
      }
      contactsAdapter!!.notifyDataSetChanged()
    }
  }

  /**
   * Called when the contacts change. We need to reload all the contacts data.
   */
  override fun onContactsUpdated() {
    LOG.info("onContactsUpdated: resumed=$isResumed")
    if (parentActivity.isFinishing) return

    // When not resumed, the update is remembered and onResume does the full reload.
    val current = isResumed
    if (current) {
      reloadContactData(true, false, "onContactsUpdated")
    } else {
      pendingReload = true
    }
  }

  /** Called when presence changes. */
  override fun onPresenceUpdated() {
    LOG.info("onPresenceUpdated: resumed=$isResumed")
    // Presence updates are also ignored while detached or being removed.
    if (!isAdded || isRemoving || parentActivity.isFinishing) return

    if (isResumed) {
      reloadContactData(true, false, "onPresenceUpdated")
    } else {
      pendingReload = true
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    contactActionHelper = ContactIntents(parentActivity)
    contactsAdapter = ContactsListAdapter(parentActivity, R.layout.contacts_list_entry, this)
    // listView was set in onCreateView, which runs before onActivityCreated.
    listView!!.adapter = contactsAdapter
  }

  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    // Follow the search text of the hosting activity, if it offers one.
    if (activity is ContactsPickerListener) {
      searchObservable = activity.searchTextObservable()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The instance is retained across configuration changes, so service state and adapter survive
    // a rotation and onCreate/onDestroy are not called for it.
    retainInstance = true
  }

  /** Create a loader for the stuff we are listing here. */
  override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ContactsListData>> {
    LOG.info("onCreateLoader $id")

    val params = ContactQueryParameters(
      isSearchEnabled,
      isGroupListEnabled,
      countRawContacts = isSelectionEnabled,
      includePresence = searchQuery.isNotEmpty() && searchState.isCellularOnlyAllowed && isPresenceEnabled,
      includeLargeBg = isFavouritesHeaderShown()
    )
    return ContactSearchLoader(
      parentActivity,
      contactSearchCallback!!,
      searchQuery,
      adapterCacheTime,
      params
    )
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val contentView = inflater.inflate(R.layout.contacts_list_activity, container, false)

    // Grab the progress container and 'no contacts' text elements.
    progressContainer = contentView.findViewById(R.id.progressContainer)
    noContactsView = contentView.findViewById(R.id.no_contacts_text)

    // Grab the list element.
    listView = contentView.findViewById(R.id.contactList) as ListView?
    val mainColor = resources.getColor(R.color.LIST_BKG_COLOR)
    listView!!.setBackgroundColor(mainColor)

    // Set up the click handler.
    listView!!.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(av: AdapterView<*>?, v: View?, position: Int, arg3: Long) {
        // Grab the contact.
        val adapterContact = contactsAdapter!!.getItem(position) as ContactsListData?

        if (adapterContact != null) {

          // Grab the contact item data out of the view.
          val current = contactsAdapter!!.getItem(position)!! as ContactsListData
          val contact = current.displayName

          when (adapterContact.contactKind) {
            ContactsListData.ContactKind.CONTACT -> {
              val uri = getContactUri(position)
              LOG.logUser("Short click on contact $uri")
              onContactLookupSelected(uri)
            }
            ContactsListData.ContactKind.GROUP_CONTACT -> {
              val groupContact = contactsAdapter!!.getItem(position)!! as ContactsListData
              val groupContactId = groupContact.id
              LOG.logUser("Short click on group contact ${PrivacyHasher.hashWithSalt(contact)}, ID: $groupContactId")
              onGroupContactClicked(groupContactId)
            }
            ContactsListData.ContactKind.LARGE_BG_CONTACT -> {
              LOG.logUser("Short click on large ${"BG contact ${PrivacyHasher.hashWithSalt(contact)}"}")
              onContactClicked(v, adapterContact)
            }
            else -> {
            }
          }
        }
      }
    }

    // Toggle the fast-scroller depending on the scroll position.
    listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
      override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val lv = listView!!

        // Only show the fast-scroller once the list has been scrolled away from the top.
        if (firstVisibleItem == 0) {
          lv.isFastScrollAlwaysVisible = false
          lv.isVerticalScrollBarEnabled = false
          lv.isFastScrollEnabled = false
        } else {
          lv.isFastScrollAlwaysVisible = true
          lv.isVerticalScrollBarEnabled = true
          lv.isFastScrollEnabled = true
        }
      }

      override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
    })

    if (supportsContextMenu()) {
      registerForContextMenu(listView!!)
    }

    return contentView
  }

  override fun onDestroy() {
    // Subscriptions, receivers and queued handler callbacks are stopped before the adapter is
    // cleared, so none of them touch it afterwards.
    loaderSubscription.dispose()
    syncStateReceiver.unregister()
    handler.removeCallbacksAndMessages(null)
    if (contactsAdapter != null) {
      contactsAdapter!!.clear()
      contactsAdapter!!.cache.evictAll()
    }
    contactsChangeReceiver?.unregister()
    contactsChangeReceiver = null
    presenceObserver?.apply {
      disposable.dispose()
    }
    presenceObserver = null
    super.onDestroy()
  }

  override fun onDestroyView() {
    // The search subscription follows the view lifecycle: it is created in onViewCreated and
    // disposed here.
    searchSubscription.dispose()
    super.onDestroyView()

    onViewDestroyed()
  }

  /**
   * Callback method invoked when the loader has been loaded.
   *
   */
  override fun onLoadFinished(loader: Loader<List<ContactsListData>>, data: List<ContactsListData>) {

    LOG.info("onLoadFinished with ${data.size} contacts, id=${loader.id}")

    // Refresh the favourites in the background: each contact favourite follows its contact's
    // current lookup URI, id and name, and is removed once the contact is gone.
    loaderSubscription.dispose()
    val favouriteDao = getKoin().get<FavouriteDao>()
    val resolver = parentActivity.applicationContext.contentResolver
    loaderSubscription = getFavouritesSingleUseCase!!.execute().subscribeOn(Schedulers.io())
      .flattenAsFlowable { it }
      .filter { !it.isGroupContact && it.lookupUri != null }
      .flatMapCompletable { Completable.fromAction { refreshFavourite(resolver, favouriteDao, it) } }
      .onErrorComplete()
      .subscribe()

    // Load up the contacts data, honouring the flag to show favourites.
    val adapter = contactsAdapter!!
    val withFavourites = showFavourites
    // allItems keeps an unfiltered copy of the load result, separate from the rows shown.
    adapter.contacts = ArrayList(data)
    // Notification is suspended so that clear() and each add() do not redraw the list one at a
    // time. The single notifyDataSetChanged below covers them all.
    adapter.setNotifyOnChange(false)
    adapter.clear()
    if (withFavourites) {
      adapter.add(ContactsListData(ContactsListData.ContactKind.FAVOURITES))
    }
    for (contact in data) {
      if (contact.contactKind != ContactsListData.ContactKind.CONTACT || contact.id != contactId) {
        adapter.add(contact)
      }
    }
    adapter.notifyDataSetChanged()
    adapter.contactDetails.pending.clear()

    progressContainer!!.visibility = View.GONE

    // If we have no contacts at all, then we should be showing the "No contacts" message.
    // Otherwise, it should be the contact list.
    val haveContacts = !data.isEmpty()
    noContactsView!!.visibility = if (!haveContacts) View.VISIBLE else View.GONE
    listView!!.isFastScrollEnabled = haveContacts
    listView!!.isFastScrollAlwaysVisible = haveContacts

    // If someone asked us to restart the loader then do that now.
    synchronized(this) {
      // loaderRunning stays true here, so a reload asked for during this second load is queued as
      // well rather than started alongside it.
      if (restartLoaderPending) {
        LOG.info("Restart loader")
        loaderRunning = true
        restartLoaderPending = false
        LoaderManager.getInstance(this).restartLoader(0, null, this)
      } else {
        loaderRunning = false
      }
    }
  }

  private fun refreshFavourite(resolver: ContentResolver, favouriteDao: FavouriteDao, favourite: FavouriteEntity) {
    val oldUri = favourite.lookupUri!!
    val contactUri = ContactsContract.Contacts.lookupContact(resolver, Uri.parse(oldUri))
    if (contactUri == null) {
      LOG.info("Favourite's contact is gone, removing it")
      favouriteDao.deleteByLookupUri(oldUri)
      return
    }
    val lookupUri = ContactsContract.Contacts.getLookupUri(resolver, contactUri)?.toString() ?: oldUri
    if (lookupUri != oldUri) favouriteDao.updateLookupUri(oldUri, lookupUri)
    val contactId = ContentUris.parseId(contactUri)
    if (favourite.contactId != contactId) favouriteDao.updateContactId(lookupUri, contactId)
    resolver.query(contactUri, arrayOf(ContactsContract.Contacts.DISPLAY_NAME), null, null, null)?.use {
      val name = if (it.moveToFirst()) it.getString(0) else null
      if (name != null && name != favourite.name) favouriteDao.updateName(name, lookupUri)
    }
  }

  override fun onLoaderReset(loader: Loader<List<ContactsListData>>) {
    LOG.info("onLoaderReset ${loader.id}")
  }

  override fun onResume() {
    // Rebuild the list if necessary.
    if (appService != null) {
      // This is a full reload only if an update was missed while paused. Otherwise the loader just
      // runs again with the cached data.
      reloadContactData(pendingReload, false, "onResume")
      pendingReload = false
    }

    // If we have an interface to act on local requests then try to refresh data.
    // Otherwise, we'll just sit and wait until that gets connected.
    // We don't force the remote refresh - if the data being returned now is up to date, then that's OK.
    var pendingEmptyUpdate: Boolean
    if (voicemailHelper != null) {
      LOG.info("Got interface - maybe update contacts")
      voicemailHelper!!.requestSync(false)
      pendingEmptyUpdate = false
    } else {
      LOG.info("Wait until connected to get data")
      pendingEmptyUpdate = true
    }
    // With no helper yet, onServiceConnected will ask for the remote refresh instead.
    updateOnConnect = pendingEmptyUpdate

    // Tell the adapter that we are resumed.
    contactsAdapter?.run {
      contactsSubject.onNext(true)
    }

    super.onResume()
  }

  override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    super.onServiceConnected(name, service)

    // Grab the account information.
    voicemailHelper = (service as ServiceBinderInterface?)!!.voicemailHelper

    // Each connection gets a new callback, so the loader cache starts empty after a reconnect.
    contactSearchCallback = ContactSearchLoader.SearchCallback()

    try {
      // Seeds the set with work items already syncing before the receiver is registered below.
      // Duplicates from later broadcasts collapse in the set.
      contactSyncWorkItems.addAll(voicemailHelper!!.contactIds)
    } catch (e: MailboxException) {
      LOG.warn("Account error")
      e.handle(parentActivity)
    }

    // Register for contacts change (favourites/DN/local contacts) and presence updates.
    contactsChangeReceiver?.unregister()
    presenceObserver?.disposable?.dispose()
    contactsChangeReceiver = ContactsChangeReceiver(this, 5L).apply { register() }
    presenceObserver = PresenceObserver(requireActivity(), this)
    syncStateReceiver.register()

    if (updateOnConnect) {
      voicemailHelper!!.requestSync(false)
    }

    // Connecting always forces a full reread.
    reloadContactData(true, false, "onServiceConnected")
  }

  override fun onServiceDisconnected(name: ComponentName) {
    super.onServiceDisconnected(name)

    voicemailHelper = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    searchSubscription = searchObservable
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ query ->
        searchQuery = query
        // A search change keeps the cache (fullReload false) but restarts the loader, so the new
        // query is used at once instead of after the current load.
        // Before the service connects, the query is kept and onServiceConnected loads with it.
        if (contactSearchCallback != null) {
          reloadContactData(false, true, "searchChanged")
        }
      })

    getFavouritesSingleUseCase = GetFavouritesSingleUseCase()
    favouritesFilter = FavouritesFilter()
    searchFilter = SearchFilter()
    contextFilter = ContextFilter()
    syncFilter = SyncFilter()
    groupSelection = GroupSelection()
    sortFilter = SortFilter()
    typeFilter = TypeFilter()
  }

  /**
   * Reloads the data for this list.
   *
   * @param fullReload Whether we need to reread all the data from the phone contacts, or just the favourites.
   * @param restartLoader Whether we need to tell the loader to restart.
   * @param reason The reason this method was called, for logging.
   */
  protected fun reloadContactData(fullReload: Boolean, restartLoader: Boolean, reason: String) {
    LOG.info("loadContactData because $reason (fullReload=$fullReload)")

    // If we have had a contacts update then dump the cache.
    if (fullReload) {
      LOG.info("Invalidate cache")
      // Clearing the cache makes the next load reread the phone contacts. This throws if
      // onServiceConnected has not yet created contactSearchCallback.
      synchronized(contactSearchCallback!!) { contactSearchCallback!!.cachedContacts = null }
    }

    // When the fragment is not added, the request is dropped. pendingReload is not set here, so
    // nothing replays it later.
    if (isAdded) {
      // we shouldn't call getLoaderManager() if the fragment is not currently added to the activity
      synchronized(this) {
        if (restartLoader) {
          LOG.info("Destroy loader")
          // Destroying loader 0 drops any load in flight, so loaderRunning is cleared and the
          // start below runs at once instead of being queued.
          LoaderManager.getInstance(this).destroyLoader(0)
          loaderRunning = false
        }

        // If we finished processing the loader then kick off the process again. If there is already a loader running then set the
        // flag to restart it once it finishes.
        if (!loaderRunning) {
          loaderRunning = true
          LOG.info("Restart loader")
          LoaderManager.getInstance(this).restartLoader(0, null, this)
        } else {
          LOG.info("Flag loader to restart after finishing")
          restartLoaderPending = true
        }
      }
    }
  }

  /** Called after the view has been destroyed. */
  override fun onViewDestroyed() {
  }

  /** Return whether we should show the favourites header. */
  protected open fun isFavouritesHeaderShown(): Boolean = false

  companion object {
    /** Logger for this class. */
    private val LOG = TaggedLogger(BaseContactsListFragment::class.java)
  }
}
