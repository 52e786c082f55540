package max

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import org.koin.core.component.get
import com.cysadex.common.frontend.MaxToolbar
import com.cysadex.contacts.frontend.ContactEditActivity
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R
import com.cysadex.engine.AppService
import com.cysadex.im.IMProvider
import com.cysadex.im.frontend.IMAddParticipantsActivity

/**
 * Lists the participants of one group conversation. Rows come from a loader on the participants
 * view and are sorted by name. Rows can be opened, and participants can be removed through the
 * context menu.
 */
class GroupParticipantsFragment : SearchableListFragment(), LoaderManager.LoaderCallbacks<Cursor>
{
	companion object
	{
		private val LOG9 = TaggedLogger(GroupParticipantsFragment::class.java)
	}

	private var participantsAdapter: ParticipantsAdapter? = null

	var conversationId: String? = null
	private var conversationUri: Uri? = null

	private var readOnly = false

	override fun onAttach(activity: Activity)
	{
		super.onAttach(activity)
		LOG9.logLifecycle("onAttach: $activity")

		// Are the participants shown read only
		readOnly = activity.intent.getBooleanExtra("read only", false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?)
	{
		// Get the URI of the conversation we are viewing
		val activity: Activity = requireActivity()
		// `conversationUri` must be set before `super.onActivityCreated` and `initLoader`, because
		// `onCreateLoader` dereferences it with `!!`.
		conversationId = activity.intent.getStringExtra("conversation id")
		// The conversation id is appended as a path segment of the participants view URI.
		conversationUri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_VIEW_URI, conversationId)

		super.onActivityCreated(savedInstanceState)

		// Initialise the loaders for the list being shown in this fragment
		loaderManager.initLoader(0, null, this)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		val toolbar = requireView().findViewById<MaxToolbar>(R.id.toolbar)

		val activity = requireActivity() as AppCompatActivity
		toolbar.setUpToolbar(
			activity,  R.string.menu_view_chat_participants)

		// Hide the group container so that it isn't visible
		val container = requireView().findViewById<LinearLayout>(R.id.groupContainer)
		container.visibility = View.GONE
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		// The view returned by the base class is discarded; the participants layout below replaces
		// it.
		super.onCreateView(inflater, container, savedInstanceState)

		val view = inflater.inflate(R.layout.im_view_participants_list, null)

		// Hide the keyboard when the fragment opens
		val activity = requireActivity()
		activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

		LOG9.logUser("View participants")

		// Inject analytics tracker repo
		val analytics: AnalyticsTracker = get()

		// Send events to analytics
		analytics.sendEvent("IM view contacts")
		return view
	}
	
	override fun onStart()
	{
		super.onStart()

		// Sets the no-participants message on the empty view found within the list's parent.
		val emptyView = listView.emptyView.findViewById<TextView>(R.id.emptyText)

		// Set the message to be displayed when there are no participants
		emptyView.text = requireActivity().getString(R.string.conversation_has_no_participants)
	}

	override fun onResume()
	{
		super.onResume()

	}

	override fun onPause()
	{
		super.onPause()

	}

	override fun onLoaderReset(loader: Loader<Cursor>)
	{
		LOG9.info("onLoaderReset ${loader.id}")
		// Requires `initAdapter` to have run; the `!!` throws if a loader callback arrives first.
		participantsAdapter!!.swapCursor(null)
	}

	override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor)
	{
		LOG9.info("onLoadFinished ${loader.id} size ${data.count}")
		participantsAdapter!!.swapCursor(data)
		if (isResumed())
		{

		}
	}

	override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor>
	{
		LOG9.info("onCreateLoader $id")

		// There is no selection, so every row under the conversation URI is returned, ordered by
		// name with SQLite's case-insensitive NOCASE collation.
		return CursorLoader(requireContext(),
			conversationUri!!,
			Contact.GroupColumns.projection, null, null, "name COLLATE NOCASE")
	}

	override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?)
	{
		menu.add(R.string.im_ban_participant_title)
	}

	override fun onContextItemSelected(item: MenuItem): Boolean
	{
		// If the fragment isn't visible, don't handle this action
		if (userVisibleHint)
		{
			LOG9.logUser("Clicked 'Remove from Group'")

			// The context menu position indexes the adapter's cursor rows.
			val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
			val cursor = participantsAdapter!!.getItem(info.position) as Cursor
			val uiData = Contact.fromContactCursor(requireContext(), cursor)

			val participantName = uiData.displayName

			val activity: Activity? = activity

			// Removal is offered only while the room is active; otherwise an error dialog is shown
			// instead.
			if (GroupChatManager.isInRoom(activity, conversationId))
			{
				// Runs only when the user confirms. It asks AppService to ban the participant,
				// passing the conversation id, the participant's jid and the display name.
				val dialogClickListener = DialogInterface.OnClickListener { _, _ ->
					// Inject analytics tracker repo
					val analytics: AnalyticsTracker = get()

					// Send events to analytics
					analytics.sendEvent("IM remove participant")

					val requestBanIntent = Intent(context, AppService::class.java)
					requestBanIntent.action = "com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.BAN_GROUP_CHAT_PARTICIPANT"
					requestBanIntent.putExtra("conversation id", conversationId)
					requestBanIntent.putExtra("remote jid", uiData.jid)
					requestBanIntent.putExtra("participant name", participantName)

					requireActivity().startService(requestBanIntent)
				}

				// Ask the user to confirm the ban
				val dialogFragment = ConfirmDialogFragment.newInstance(this,
					getString(R.string.im_ban_participant_title),
					getString(R.string.im_ban_participant_message, participantName),
					getString(R.string.im_ban_participant_positive_button_text),
					dialogClickListener,
					"com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.DontAskBanParticipant")

				dialogFragment.confirmIfNeeded()
			}
			else
			{
				// If we are no longer an active participant in the group, display a message to tell the user
				LOG9.info("User has left group chat on another client, show error")
				AlertDialog.Builder(requireContext())
					.setTitle(R.string.im_ban_participant_failed_title)
					.setMessage(getString(R.string.im_ban_participant_failed_message, participantName))
					.setPositiveButton(R.string.global_OK, null)
					.show()
			}

			return true
		}
		else
		{
			// Returning false lets other fragments handle the item.
			return false
		}
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
	{
		inflater.inflate(R.menu.add_group_chat_participants_menu, menu)
		super.onCreateOptionsMenu(menu, inflater)
	}

	override fun onPrepareOptionsMenu(menu: Menu)
	{
		val addParticipantsMenuItem = menu.findItem(R.id.chats_add_participants)
		// Only show the add button while we are in the room and the list isn't read only
		addParticipantsMenuItem.isVisible = GroupChatManager.isInRoom(
			activity,
			conversationId) && !readOnly

		super.onPrepareOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean
	{
		if (item.itemId == R.id.chats_add_participants)
		{
			LOG9.logUser("Add Participants")
			val intent = Intent(activity, IMAddParticipantsActivity::class.java)
				.putExtra("conversation id", conversationId)
			// Show add participants activity
			startActivityForResult(intent, 101)

			// Handled here, so the item is not passed on to the base class.
			return true
		}

		return super.onOptionsItemSelected(item)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)

		if (resultCode == Activity.RESULT_OK)
		{
			// Any RESULT_OK result finishes this activity with OK, whatever the request code.
			finishWithResult()
		}
	}

	override fun onListItemClick(l: ListView, v: View, position: Int, id: Long)
	{
		// Start the activity for viewing the details of the selected contact
		val cursor = participantsAdapter!!.getItem(position) as Cursor
		val uiData = Contact.fromContactCursor(requireContext(), cursor)

		// When `isGroup` is set, the row opens through ContactDetailsLauncher, which is passed
		// `readOnly`. Otherwise the contact edit screen opens for a chat contact.
		if (uiData.isGroup)
		{
			// The row is an existing contact, view it
			LOG9.logUser("View contact")
			ContactDetailsLauncher.launch(requireActivity(), uiData, false, false, readOnly)
		}
		else
		{
			// The row is not an existing contact, go to the contact add screen
			LOG9.logUser("Add contact")
			// Inject analytics tracker repo
			val analytics: AnalyticsTracker = get()

			// Send events to analytics
			analytics.sendEvent("IM start add contact")

			val addContext = requireContext()
			val jid = uiData.jid
			val addIntent = Intent(addContext, ContactEditActivity::class.java)
			addIntent.putExtra("extra is chat contact", true)
			// Without a jid the extra is left out entirely rather than set to null.
			if (jid != null)
			{
				addIntent.putExtra("remote jid", jid)
			}
			addContext.startActivity(addIntent)
		}
	}

	override fun initAdapter()
	{
		// This adapter also becomes the list's adapter. The loader callbacks rely on it being
		// non-null.
		participantsAdapter = ParticipantsAdapter(requireContext(), this)
		listAdapter = participantsAdapter
	}
}
