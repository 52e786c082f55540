/*
 * Shows one group contact: its name and initials, a member list loaded by a loader and filtered by
 * the search field, and chat and meeting buttons. The group is read by id from the activity's
 * intent in onActivityCreated and read again on every resume and after a rename, and the activity
 * finishes whenever that lookup returns null. Presence updates restart the member loader. The
 * favourite star follows a database row fetched on the io scheduler, and that query and the add
 * and remove writes are held in a CompositeDisposable that onDestroy disposes. Read-only mode
 * skips the options menu, so it offers no favourite, edit, rename or delete actions.
 */
package max

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GroupContactViewFragment
    : SearchableListFragment(), SetGroupNameDialogFragment.SetNameListener,
        LoaderManager.LoaderCallbacks<List<ContactsListData>>, PresenceListener,
        KoinComponent {

    companion object {
        val LOG4 = TaggedLogger(GroupContactViewFragment::class.java)
    }

    // Null until onActivityCreated finds the group. Most members below dereference it with !!, so
    // they rely on that lookup having succeeded.
    private var groupContact: GroupContact? = null

    private lateinit var groupContactHelper: GroupContactActions
    private var participantsAdapter: GroupContactMembersAdapter? = null
    private lateinit var presenceObserver: PresenceObserver
    private var favouriteMenuItem: MenuItem? = null
    private var callService: MeetingInviteHelper? = null

    private var favouriteAdder: FavouriteAdder? = null
    private var groupContactQuery: FavouriteQuery? = null
    private var favouriteRemover: FavouriteRemover? = null

    // Set from the member count when the group is loaded, and read only in onStart to choose the
    // empty-list text.
    private var hasMembers = false
    // Taken from the "read only" intent extra. It suppresses the options menu and is passed on
    // when a member's details are opened.
    private var readOnly = false
    // Mirrors the star icon: showFavourite and hideFavourite set it, and the favourite menu action
    // reads it to decide between adding and removing.
    private var favourite = false
    // Holds the favourite query and write subscriptions so onDestroy can dispose all of them
    // together.
    private val disposables = CompositeDisposable()

    override fun onCancelled() {}

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        with(requireActivity()) {
            favouriteAdder = FavouriteAdder()
            groupContactQuery = FavouriteQuery()
            favouriteRemover = FavouriteRemover()
            readOnly = intent.getBooleanExtra("read only", false)

            // A missing extra yields id 0, which is passed to the lookup unchanged.
            val id = intent.getLongExtra("GROUP_CONTACT_ID", 0)
            groupContact = GroupContactManager.getGroupContact(this, id)
            if (groupContact == null) {
                LOG4.error("Group Contact not found, finishing.")
                requireActivity().finish()
            } else {
                // For example, a group with memberCount 0 leaves hasMembers false, so onStart
                // shows the no-members text.
                hasMembers = groupContact!!.memberCount != 0
                // Loader id 0 is the only loader, and onPresenceUpdated restarts the same id. It
                // is started only when the group exists, because onCreateLoader dereferences
                // groupContact.
                this@GroupContactViewFragment.loaderManager.initLoader(0, null, this@GroupContactViewFragment)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onActivityCreated, so the menu actions and the chat button can use
        // it.
        groupContactHelper = GroupContactActions(activity)

        // Receives this fragment as its PresenceListener. Its disposable is disposed in onDestroy.
        presenceObserver = PresenceObserver(requireContext(), this)
    }

    override fun initAdapter() {
        participantsAdapter = GroupContactMembersAdapter(requireContext(), this)
        listAdapter = participantsAdapter
    }

    override fun onResume() {
        // Reads the group again before the base resume, so changes saved while the fragment was
        // paused are shown, and the activity finishes if the lookup now returns null.
        bindGroupContact()
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<TextView>(R.id.emptyText).also {
            it.text = if (hasMembers)
                ""
            else
                requireActivity().getString(R.string.group_contact_view_no_members)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder) {
        super.onServiceConnected(name, service)
        // The binder must be a non-null ServiceBinderInterface, or this cast throws.
        callService = MeetingInviteHelper(
                requireActivity(), service as ServiceBinderInterface)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        super.onServiceDisconnected(name)
        callService = null
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        participantsAdapter?.getItem(position)?.also {
            // Opens the tapped member's details and passes readOnly through. A null item from the
            // adapter does nothing.
            ContactDetailsLauncher.launch(requireActivity(), ContactDetails(it.displayName, it.jid, it.id, it.lookupKey), false, false, readOnly)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // In read-only mode nothing is inflated, so favouriteMenuItem stays null and the favourite
        // lookup never starts.
        if (!readOnly) {
            inflater.inflate(R.menu.group_contact_view_menu, menu)
            favouriteMenuItem = menu.findItem(R.id.contact_group_details_favourite)

            // The lookup runs on the io scheduler and the icon is updated on the main thread. An emitted row
            // shows the filled star, and an error or completion shows the empty one.
            with(groupContactQuery!!) {
                database()
                        .favouriteDao
                        .getByGroupId(groupContact!!.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ showFavourite() },
                                { hideFavourite() },
                                { hideFavourite() })
            }
                    .also(disposables::add)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.contact_group_details_favourite -> {
                LOG4.logUser((if (favourite) "Remove " else "Add ") + " " +
                        "$groupContact as favourite " + "(group) contact")

                // The current favourite flag picks the action. The icon flips at once, without
                // waiting for the database write to finish.
                if (favourite) {
                    with(favouriteRemover!!) {
                        remove(groupContact!!.id)
                    }
                            .subscribe()
                            .also(disposables::add)
                    hideFavourite()
                } else {
                    // Only the true flag, the group name and the group id are set. Every other
                    // field is null.
                    FavouriteEntity(null, null, null, null, null, true,
                            groupContact!!.name, groupContact!!.id, null)
                            .also {
                                favouriteAdder!!
                                        .add(it)
                                        .subscribe()
                                        .also(disposables::add)

                                showFavourite()
                            }
                }
                true
            }

            R.id.group_contact_view_edit -> {
                LOG4.logUser("Edit Group Contact")
                groupContactHelper.editGroupContact(groupContact!!.id, null)
                true
            }

            R.id.group_contact_view_change_name -> {
                LOG4.logUser("Change Group Contact name")
                val currentName = groupContact!!.name
                SetGroupNameDialogFragment().also {
                    it.listener = this
                    it.groupName = currentName
                    // Not cancelable, so back presses and outside touches do not dismiss it. A
                    // confirmed name comes back through onNameConfirmed, since this fragment is
                    // the listener.
                    it.isCancelable = false
                    it.show(requireFragmentManager(), "set_group_contact_name")
                }
                true
            }

            R.id.group_contact_view_delete -> {
                LOG4.logUser("Delete Group Contact")
                val bundle = Bundle(1)
                bundle.putLong("groupContactId", groupContact!!.id)
                groupContactHelper.deleteGroupContact(
                        fragmentManager, groupContact!!.id, activity)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ContactsListData>> {
        LOG4.debug("onCreateLoader $id")

        // The search text is trimmed of characters at or below a space. For example, "  ann "
        // becomes "ann", and a missing search field or text gives an empty tag.
        val tag = searchField?.text?.toString()?.trim { it <= ' ' } ?: ""
        return GroupContactMembersLoader(requireContext(), groupContact!!.id, tag)
    }

    override fun onLoadFinished(loader: Loader<List<ContactsListData>>, data: List<ContactsListData>) {
        LOG4.debug("onLoadFinished ${loader.id} size ${data.size}")

        participantsAdapter!!.setData(data)

        isResumed

        // Both buttons appear only when the list has rows. For example, a search that matches
        // nobody hides both chat and meeting.
        requireView().findViewById<LinearLayout>(R.id.meetingButton).visibility =
                if (participantsAdapter!!.count > 0) View.VISIBLE else View.GONE

        requireView().findViewById<LinearLayout>(R.id.chatButton).visibility =
                if (participantsAdapter!!.count > 0) View.VISIBLE else View.GONE
    }

    override fun onLoaderReset(loader: Loader<List<ContactsListData>>) {
        LOG4.debug("onLoaderReset ${loader.id}")
        // Clearing with null drops the rows that came from the loader being reset.
        participantsAdapter!!.setData(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(requireActivity()) {
            // Keeps the keyboard hidden when the screen opens, even though the screen has a search
            // field.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        requireView().findViewById<MaxToolbar>(R.id.toolbar).setUpToolbar(
                getActivity() as AppCompatActivity,
                R.string.view_group_contact_toolbar_title)

        // The index chooses the action in ButtonClickListener: 0 starts a chat and 1 sends a
        // meeting invite.
        requireView().findViewById<LinearLayout>(R.id.chatButton)
                .setOnClickListener(ButtonClickListener(0, this))
        requireView().findViewById<LinearLayout>(R.id.meetingButton)
                .setOnClickListener(ButtonClickListener(1, this))
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.im_view_participants_list, null)
        return v
    }

    override fun onDestroy() {
        // Both subscription groups are disposed before the base destroy, so their callbacks stop
        // before the fragment is gone.
        presenceObserver.disposable.dispose()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onNameConfirmed(newName: String) {
        // The new name is set on the cached object and saved through the manager. bindGroupContact
        // then reads the group again by id and refreshes the title, name and initials.
        with(groupContact!!) {
            name = newName
            GroupContactManager.renameGroupContact(
                    activity, id, name)
        }
        bindGroupContact()
    }

    override fun onPresenceUpdated() {
        LOG4.debug("Presence updated - restart loader? added:$isAdded removing:$isRemoving")
        // Restarting runs onCreateLoader again, which needs a non-null groupContact and picks up
        // the current search text. A detached or removing fragment skips the reload.
        if (isAdded && !isRemoving && groupContact != null)
            loaderManager.restartLoader(0, null, this)
    }

    // Called from the favourite query subscription and from the menu action, both of which exist
    // only after the menu was inflated, so favouriteMenuItem is set by then.
    internal fun showFavourite() {
        favourite = true
        resources.getDrawable(R.drawable.fave_on, null)!!.also {
            it.setTint(resources.getColor(R.color.BRAND_ICON_TINT_INVERT))
        }
                .also(favouriteMenuItem!!::setIcon)
    }

    // Uses the same tint as showFavourite. Only the drawable and the flag differ.
    internal fun hideFavourite() {
        favourite = false
        resources.getDrawable(R.drawable.fave_off, null)!!.also {
            it.setTint(resources.getColor(R.color.BRAND_ICON_TINT_INVERT))
        }
                .also(favouriteMenuItem!!::setIcon)
    }

    internal fun bindGroupContact() {
        // Fetches the group again by its cached id. If groupContact was already null, run is
        // skipped and the result stays null.
        groupContact = groupContact?.run {
            GroupContactManager.getGroupContact(activity, id)
        }

        // A null result finishes the activity. Otherwise the activity title, the name label and
        // the initials all show the fresh name.
        groupContact.also {
            if (it == null) {
                LOG4.debug("Group Contact not found, finishing")
                requireActivity().finish()
            } else {
                with(requireActivity()) {
                    title = it.name

                    requireView().findViewById<TextView>(R.id.groupName).text =
                            it.name

                    requireView().findViewById<TextView>(R.id.groupInitials).text =
                            ContactRepository.getInitials(it.name)
                }
            }
        }
    }

    // owner is typed Any and cast to the fragment on each click. Index 0 selects chat, 1 selects
    // meeting, and any other index throws.
    private class ButtonClickListener(val index: Int, val owner: Any) : View.OnClickListener {

        override fun onClick(v: View?) {
            when (index) {

                0 -> {
                    val view = owner as GroupContactViewFragment
                    // Offline means IM is enabled but not connected. With IM disabled, the chat
                    // starts directly.
                    var offline = view.get<ImHelper>().isImEnabled() && !view.get<ImHelper>().isConnected()
                    if (offline) {
                        AlertDialog.Builder(view.requireContext()).apply {
                            setTitle(R.string.dialog_chat_offline_title)
                            setMessage(view.requireContext().getString(
                                R.string.dialog_chat_offline_message,
                                view.get<BrandingUtils>().getChatServiceName()))
                            setOnCancelListener(DialogInterface.OnCancelListener { })
                            // The sign-in button is added only when the "signed out" account flag
                            // is true. It opens LaunchMeetingActivity with the sign-in-to-chat
                            // action in a new task.
                            if (AccountTypes.getBoolean("signed out", false))
                                setNegativeButton(
                                    R.string.meeting_sign_into_chat,
                                    { _, _ -> view.startActivity(Intent(view.requireActivity(), LaunchMeetingActivity::class.java)
                                            .setAction(LaunchMeetingActivity.ACTION_SIGN_IN_TO_CHAT)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) })
                        }
                            .create().show()
                    }

                    // When offline, the dialog is shown instead of starting the chat, so at most
                    // one of the two happens.
                    if (!offline)
                        (owner as GroupContactViewFragment).groupContactHelper.startChat(
                            (owner as GroupContactViewFragment).requireActivity(), (owner as GroupContactViewFragment).groupContact!!.id)
                }

                // callService is null until onServiceConnected and again after
                // onServiceDisconnected, so a tap at those times does nothing.
                1 -> {
                    (owner as GroupContactViewFragment).callService?.inviteGroupContact(
                            (owner as GroupContactViewFragment).groupContact!!.id)
                }
                else -> throw NullPointerException()
            }
        }
    }
}
