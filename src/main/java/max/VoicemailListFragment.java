/*
 * Base list screen for one message folder: subclasses supply the folder id, deletion, the
 * context-menu contents and the boolean passed on each sync. Rows come from a MessageListLoader
 * that feeds a MessageCursorAdapter, and both exist only after the backing service connects.
 * onServiceConnected takes the account and message-list interfaces from the binder, syncs the
 * folder, builds the adapter and starts loader 0; later refresh triggers restart that loader.
 * Context-menu items are added by the add*MenuItems helpers under fixed integer ids, and
 * onContextItemSelected switches on those ids. A progress container stays up until the first load
 * finishes, and a setup banner with a call button is shown or hidden from access-number,
 * setup-state and calling-feature checks.
 */
package max;

import org.koin.java.KoinJavaComponent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

public abstract class VoicemailListFragment extends BaseListFragment
                                        implements MessageListHost, ChatsLifecycleListener,
                                        LoaderManager.LoaderCallbacks<Cursor>, PresenceListener {
    public static final TaggedLogger LOG =
            new TaggedLogger(VoicemailListFragment.class);

    /**
     * Set in the constructor by calling the abstract getFolderId, so the subclass method runs
     * before the subclass's own fields are initialised and must not depend on them. The value
     * folder 2 is passed as a flag to MessagesChangeReceiver and to the adapter.
     */
    public final int folderId;

    public AccountInterface accountManager;
    public final CosFeatureGate settingsManager;
    /**
     * Starts from the class-of-service settings and is replaced by the saved value in
     * onActivityCreated when state is restored.
     */
    public boolean trashAllowed;
    /**
     * Starts true so that the setListVisible(false, false) call in onActivityCreated actually
     * swaps to the progress view. Starting false would make that call return early and leave the
     * containers as inflated.
     */
    public boolean listVisible;
    public MessageList voicemailService;
    public MessageCursorAdapter adapter;
    public MeetingInviteHelper inviteHelper;
    public ViewGroup progressContainer;
    public ViewGroup listContainer;
    public SwipeRefreshLayout swipeRefresh;
    public boolean initVmShown;
    public View initVmView;
    public View initVmCallButton;
    public TextView emptyView;
    public ListController listController;
    public ProgressDialogFragment progressDialog;
    /**
     * When pendingDeleteFlag is set, onSendFinished clears it, dismisses progressDialog and opens
     * the conversation for pendingFolderId and pendingNumber.
     */
    public boolean pendingDeleteFlag;
    public long pendingFolderId;
    public String pendingNumber;

    public ContactIntents contactActions;
    public final ContactNumberLookup contactLookup;
    public MessagesChangeReceiver contextMenuHelper;
    public ContactsChangeReceiver refreshTimer;
    public NotifBroadcastReceiver notifReceiver;
    public PresenceObserver contactPhotoLoader;
    public ReplyHelper replyHelper;

    public CallHelper smsSender;

    /**
     * Handed to each MessageListLoader built in onCreateLoader.
     */
    public MessageListQueries.MessageListMessageListFragmentHolder loaderCallbacks;
    public Toaster chatHelper;

    /**
     * Dependencies are resolved from Koin at construction, so the Koin container must already be
     * started when the fragment is instantiated.
     */
    public VoicemailListFragment() {
        folderId = getFolderId();
        settingsManager = KoinJavaComponent.get(CosFeatureGate.class);
        CosOptions cosFeatureSet = settingsManager.getCosSettings().cos;
        trashAllowed = cosFeatureSet.isTrashAllowed;
        contactLookup = KoinJavaComponent.get(ContactNumberLookup.class);
        contactActions = KoinJavaComponent.get(ContactIntents.class);
        listVisible = true;
    }

    public abstract int getFolderId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // emptyView was found in onViewCreated, which runs before onActivityCreated, so it is set
        // by now.
        String emptyListText = getString(R.string.list_no_items);
        emptyView.setText(emptyListText);
        ensureList();
        listView.setEmptyView(emptyView);

        // Shows the progress container without animation; onLoadFinished switches back to the list
        // once the first cursor arrives.
        setListVisible(false, false);

        replyHelper = new ReplyHelper(hostActivity);
        // The CallHelper is resolved with a listener bound to this fragment as its parameter.
        smsSender = KoinJavaComponent.get(CallHelper.class, null, new CallHelperListener(this));
        chatHelper = new Toaster(hostActivity);

        // A restored value takes precedence over the one read from settings in the constructor;
        // the key matches onSaveInstanceState.
        if (savedInstanceState != null) {
            trashAllowed = savedInstanceState.getBoolean("trash allowed", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // -1 is Activity.RESULT_OK; only a successful result resets the voicemail setup state.
        if (resultCode == -1)
        {
            VoicemailSetupState setupState = KoinJavaComponent.get(VoicemailSetupState.class);
            // Both changes happen under the state object's lock, so readers that synchronise on it
            // see the reset and the refresh flag together.
            synchronized (setupState) {
                setupState.reset();
                setupState.refreshRequired = true;
            }
        }
    }



    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean detectedEvent = false;
        // Returning false when not resumed leaves the selection unconsumed.
        if (!isResumed()) {
            return false;
        }
        AnalyticsHelper analytics = KoinJavaComponent.get(AnalyticsHelper.class);

        // The menu was registered on the list view in onCreateView, so the info is adapter-view
        // info. Its position selects the row, and its id is used as the message id.
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
        Cursor cursor = (Cursor) adapter.getItem(info.position);
        long messageId = info.id;

        // Ids 0, 2, 3, 4, 5, 6, 8 and 11 are the ones added by the helper methods below; unknown
        // ids fall to default and then to the superclass.
        switch (item.getItemId()) {
        case 0:
            LOG.logUser("Call pressed");
            // Calls the row's number, tagged with the inbox tab name.
            smsSender.makeCall(cursor.getString(ContactValuesReader.COLUMN_NUMBER), null, null, Tab.INBOX.name(), true, null, 0);
            ParamsMap params = analytics.paramsFromCursor(cursor);
            params.put("Reply or forward with", "Call");
            AnalyticsTracker.sendEventWithDefaults$default(KoinJavaComponent.get(AnalyticsTracker.class), "VM replied", params, false, 4);

            detectedEvent = true;
            break;
        case 1:
            LOG.logUser("Delete pressed");
            deleteMessage(messageId);
            detectedEvent = true;
            break;
        case 2:
            LOG.logUser("Reply pressed");

            // The three reply cases differ only in the two trailing flags: case 2 passes both
            // true, case 5 passes false then true, and case 6 passes true then false.
            replyHelper.reply(
                    cursor.getString(ContactValuesReader.COLUMN_NUMBER),
                        cursor.getInt(ContactValuesReader.COLUMN_NUMBER_TYPE),
                            analytics.paramsFromCursor(cursor),
                                true,true);
            detectedEvent = true;
            break;
        case 5:
            LOG.logUser("Email reply pressed");

            replyHelper.reply(
                    cursor.getString(ContactValuesReader.COLUMN_NUMBER),
                       cursor.getInt(ContactValuesReader.COLUMN_NUMBER_TYPE),
                           analytics.paramsFromCursor(cursor),
                               false, true);
            detectedEvent = true;
            break;

        case 6:
            LOG.logUser("SMS reply pressed");

            replyHelper.reply(
                    cursor.getString(ContactValuesReader.COLUMN_NUMBER),
                            cursor.getInt(ContactValuesReader.COLUMN_NUMBER_TYPE),
                                 analytics.paramsFromCursor(cursor),
                                         true,false);
            detectedEvent = true;
            break;

        case 3: {
            LOG.logUser("Reply with Chat pressed");

            // A chat address wins: a contact id of 0 means no matching contact, which is only
            // logged. Without a chat address the phone number is used: a known contact opens that
            // contact's chat, an unknown number opens a new chat, and a null number does nothing.
            // The item is consumed in every case.
            SenderDetails sender = replyHelper.getSenderDetails(cursor);
            String chatAddress = sender.chatAddress;
            if (chatAddress != null && chatAddress.length() != 0) {
                long contactId = ChatContact.factory
                        .forChatAddress(sender.name, sender.chatAddress).getContactId();
                if (contactId != 0L) {
                    ChatLauncher.launcher.openContactChat(replyHelper.context, contactId, null);
                } else {
                    ReplyHelper.LOG.warn("Contact ID not found for chat address " + sender.chatAddress);
                }
            } else {
                String phoneNumber = sender.number;
                if (phoneNumber != null) {
                    long contactId = ChatContact.factory.forNumber(null, phoneNumber).getContactId();
                    if (contactId != 0L) {
                        ChatLauncher.launcher.openContactChat(replyHelper.context, contactId, sender.number);
                    } else {
                        ChatLauncher.launcher.openNewChat(replyHelper.context, sender.number);
                    }
                }
            }
            detectedEvent = true;
            break;
        }

        case 4: {
            LOG.logUser("Chat reply pressed");

            // Unlike case 3, there is no phone-number fallback; without a chat address nothing
            // opens.
            String chatAddress = replyHelper.getSenderDetails(cursor).chatAddress;
            if (chatAddress != null && chatAddress.length() != 0) {
                long contactId = ChatContact.factory.forChatAddress(null, chatAddress).getContactId();
                if (contactId != 0L) {
                    ChatLauncher.launcher.openContactChat(replyHelper.context, contactId, null);
                } else {
                    ReplyHelper.LOG.warn("Contact ID not found for chat address " + chatAddress);
                }
            }
            detectedEvent = true;
            break;
        }

        case 7:
            LOG.logUser("Mark read pressed");
            markRead(messageId);
            detectedEvent = true;
            break;
        case 9:
            LOG.logUser("Mark unread pressed");
            voicemailService.markMessageRead(folderId, messageId, false);
            detectedEvent = true;
            break;
        case 8:
            LOG.logUser("View contact pressed");

            String contactNumber = cursor.getString(ContactValuesReader.COLUMN_NUMBER);
            contactActions.viewContactByNumber(getActivity(), contactNumber);
            detectedEvent = true;
            break;
        case 11:
            LOG.logUser("Add contact pressed");

            String phoneNumber = cursor.getString(ContactValuesReader.COLUMN_NUMBER);
            int phoneType = cursor.getInt(ContactValuesReader.COLUMN_NUMBER_TYPE);
            String displayName = cursor.getString(ContactValuesReader.COLUMN_NAME);
            contactActions.createContact(getActivity(), phoneNumber, phoneType, displayName);
            detectedEvent = true;
            break;
        case 10:
            LOG.logUser("Restore message pressed");
            voicemailService.undeleteMessage(messageId);
            detectedEvent = true;
            break;
        case 12:
            LOG.logUser("Invite to Meeting pressed");

            // inviteHelper exists only while the service is connected; it is created in
            // onServiceConnected and cleared on disconnect.
            if (inviteHelper != null) {
                // The casts require the adapter's cursor to be an AugmentedCursor whose row value
                // pairs the SenderDetails first.
                Pair result = (Pair) ((AugmentedCursor) cursor).getValue();
                SenderDetails expectedMatch = (SenderDetails) result.first;

                inviteHelper.inviteParticipant(
                        expectedMatch.name,
                        expectedMatch.chatAddress,
                        "Voicemail");
            }
            detectedEvent = true;
            break;
        default:
            break;
        }
        // Reports the item as handled when a case matched; otherwise the superclass decides.
        return detectedEvent || super.onContextItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The instance is not retained across configuration changes, so onCreate registers the
        // receivers again on each recreation and onDestroy unregisters them.
        setRetainInstance(false);

        // Each receiver registered here is unregistered in onDestroy.
        contextMenuHelper = new MessagesChangeReceiver(this, folderId == 2);
        contextMenuHelper.register();

        refreshTimer = new ContactsChangeReceiver(this, 5L);
        refreshTimer.register();

        notifReceiver = new NotifBroadcastReceiver();
        notifReceiver.register();
    }


    @Override
    public void onCreateContextMenu(
            ContextMenu menu, View v, ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
        // A null menu info leaves the menu without a header or items.
        if (info != null) {
            TextView nameView =
                (TextView) info.targetView.findViewById(R.id.name_label);
            // A row whose layout has a delivery_report_text view counts as a report. The header is
            // the report title for reports, otherwise the row's name label, otherwise the reminder
            // title.
            boolean isReport =
                ((TextView) info.targetView.findViewById(R.id.delivery_report_text)) != null;
            if (isReport) {
                menu.setHeaderTitle(getString(R.string.menu_report_title));
            } else if (nameView != null) {
                menu.setHeaderTitle(nameView.getText());
            } else {
                menu.setHeaderTitle(getString(R.string.menu_reminder_title));
            }
            addMenuItems(menu, info, isReport);
        }
    }


    public abstract void addMenuItems(
            ContextMenu menu, AdapterContextMenuInfo info, boolean isReport);


    /**
     * Moves the adapter's cursor to the row. The row counts as anonymous when its number column is
     * null or the position cannot be reached.
     */
    public final boolean isAnonymousMessage(AdapterContextMenuInfo info) {
        Cursor messageCursor = adapter.getCursor();
        if( messageCursor.moveToPosition(info.position) ) {
            int contactNumberColumn = ContactValuesReader.COLUMN_NUMBER;
            if (messageCursor.isNull(contactNumberColumn)) {
                return true;
            }
        } else {
            // If we can't find the entry in the cursor, assume that the message is anonymous,
            // so we disable all the options that require actions on the contact

            return true;
        }

        return false;
    }

    /**
     * Choices in order: reports and anonymous rows get no reply item. A chat message, or any
     * message when IM is enabled, gets a chat item plus email (5) and SMS (6) items where
     * possible. Otherwise a single generic reply (2) appears if SMS or email is possible.
     */
    public void addReplyMenuItems(
            ContextMenu menu, AdapterContextMenuInfo info, boolean isReport) {
        // The cast treats the adapter item as the cursor for that row; the number read here may be
        // null.
        Cursor messageCursor = (Cursor) adapter.getItem(info.position);
        String contactNumber = messageCursor.getString(ContactValuesReader.COLUMN_NUMBER);
        if(isReport){
            LOG.info("Read report, do not show reply option");
        }else if (isAnonymousMessage(info)) {
            LOG.info("Anonymous message, do not show reply option");
        }else if (replyHelper.isChatMessage(messageCursor) ||
                KoinJavaComponent.get(ImHelper.class).isImEnabled()) {
            // Chat messages get id 4 (reply to the chat address only); other messages get id 3,
            // which can fall back to the phone number.
            if(replyHelper.isChatMessage(messageCursor)) {

                menu.add(
                        Menu.NONE,
                        4, Menu.NONE,
                        getString(R.string.menu_reply_chat));
            }else {
                menu.add(
                        Menu.NONE,
                        3, Menu.NONE,
                        getString(R.string.menu_reply_chat));
            }
            if (replyHelper.canReplyByEmail(contactNumber)) {
                menu.add(
                        Menu.NONE,
                        5, Menu.NONE,
                        getString(R.string.menu_reply_email));
            }
            if (replyHelper.canReplyBySms()) {
                menu.add(
                        Menu.NONE,
                        6, Menu.NONE,
                        getString(R.string.menu_reply_sms));
            }

        }else if (replyHelper.canReplyBySms() || replyHelper.canReplyByEmail(contactNumber)) {
            // Id 2 leaves the choice between SMS and email to ReplyHelper.reply with both flags
            // true.
            menu.add(
                    Menu.NONE,
                     2, Menu.NONE,
                     getString(R.string.menu_reply));
        } else {
            LOG.info("No reply mechanism available, do not show reply option");
        }
    }

    public void addCallBackMenuItem(
            ContextMenu menu, AdapterContextMenuInfo info, boolean isReport) {

        // Call-back is offered only for non-report, non-anonymous rows while at least one calling
        // feature is enabled.
        if (!isReport && !isAnonymousMessage(info) && settingsManager.isAnyCallingFeatureEnabled()) {
            menu.add(Menu.NONE, 0, Menu.NONE,
                    getString(R.string.menu_call_back));
        }
    }

    public void addContactMenuItems(
            ContextMenu menu, AdapterContextMenuInfo info, boolean isReport) {
        if (!isReport) {
            Cursor messageCursor = (Cursor) adapter.getItem(info.position);
            String contactNumber = messageCursor.getString(ContactValuesReader.COLUMN_NUMBER);
            // A number that matches a contact offers View contact (8). An unmatched non-null
            // number offers Add contact (11). A null number with no match offers neither.
            boolean hasContactLookup = contactLookup.findContact(contactNumber) != null;
            if (hasContactLookup) {
                menu.add(Menu.NONE, 8, Menu.NONE,
                         getString(R.string.contacts_view_contact));
            } else if (contactNumber != null) {
                menu.add(Menu.NONE, 11, Menu.NONE,
                         getString(R.string.menu_add_contact));
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(
            int id, Bundle args) {
        LOG.infoAll("onCreateLoader ", id);
        // Each call builds a new loader; the id is only logged, and this fragment uses only id 0.
        return new MessageListLoader(this.getActivity(), this, loaderCallbacks);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.vm_list_content,
                                            container, false);

        // The loading footer is added with its text hidden and with isSelectable false, so it
        // cannot be tapped.
        View loadingView = LayoutInflater.from(getActivity())
                                         .inflate(R.layout.call_list_loading, null);
        loadingView.findViewById(R.id.loadingTextView).setVisibility(View.GONE);
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        listView.addFooterView(loadingView, null, false);

        listView.setDivider(null);

        // Needed for long-presses on rows to reach onCreateContextMenu.
        registerForContextMenu(listView);
        return contentView;
    }


    @Override
    public void onDestroy() {
        // These two were created in onCreate, so they are non-null here; notifReceiver is checked
        // and cleared so it is unregistered once.
        contextMenuHelper.unregister();
        refreshTimer.unregister();
        if (notifReceiver != null) {
            notifReceiver.unregister();
            notifReceiver = null;
        }
        ListController controller =
            listController;
        if (controller != null) {
            // listController and adapter are assigned the same MessageCursorAdapter in
            // onServiceConnected, so the cast holds.
            MessageCursorAdapter adapter = (MessageCursorAdapter) controller;
            VoicemailPlayer player = adapter.getMessagePlayer();
            if (player != null) {
                MediaPlayer mediaPlayer = player.mediaPlayer;
                if (player.playing) {
                    mediaPlayer.stop();
                }

                // Playback is stopped only while playing, and the player is then always released
                // together with the adapter's wake controller.
                player.release();

                adapter.getWakeController().destroy();
            }
        }
        if (contactPhotoLoader != null) {
            // Ends the presence subscription started for this view in onViewCreated.
            contactPhotoLoader.disposable.dispose();
            contactPhotoLoader = null;
        }
        super.onDestroy();
    }


    @Override
    public void onLoaderReset(
            Loader<Cursor> loader) {
        LOG.infoAll("onLoaderReset ", loader.getId());
        // Drops the adapter's cursor when the loader's data is no longer valid.
        adapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader, Cursor data) {
        LOG.infoAll("onLoadFinished ", loader.getId(), " size ", data.getCount());
        // The list is revealed only once; setListVisible ignores later calls because the list is
        // already visible. The fade runs only if the fragment is resumed.
        adapter.changeCursor(data);
        if( isResumed() )
        {
            setListVisible(true, true);
        }
        else
        {
            setListVisible(true, false);
        }
    }

    @Override
    public void onResume() {
        // voicemailService is null until the service connects; sendPendingTrash makes its own null
        // and network checks.
        if (voicemailService != null) {
            voicemailService.syncMessageList(folderId, false);
        }
        sendPendingTrash();
        updateAccessNumberVisibility();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key matches the restore in onActivityCreated.
        outState.putBoolean("trash allowed", trashAllowed);
    }

    @Override
    public void onServiceConnected(
            ComponentName className, IBinder service) {
        LOG.infoAll("onServiceConnected: ", className, ", ",
                          service, ", folder ", folderId);
        super.onServiceConnected(className, service);
        // The bound service's binder must implement ServiceBinderInterface, otherwise this cast
        // throws.
        ServiceBinderInterface sb = (ServiceBinderInterface) service;
        accountManager = sb.getAccountInterface();
        voicemailService = sb.getMessageList();
        inviteHelper = new MeetingInviteHelper(hostActivity, sb);

        updateCallVoicemailButton();

        sendPendingTrash();
        // The folder is synced first with false, then again with true when saveNewContact returns
        // true for the mailbox values.
        voicemailService.syncMessageList(folderId, false);
        boolean showTrash = saveNewContact(accountManager.getMailboxValues());
        if (showTrash) {
            voicemailService.syncMessageList(folderId, true);
        }
        boolean windowFocused = hostActivity.hasWindowFocus();
        // Tells the service whether this folder is currently visible, judged by whether the host
        // window has focus.
        voicemailService.setMailboxVisible(folderId, windowFocused);

        // A new adapter is built on every connection and replaces the previous one as both adapter
        // and listController.
        MessageCursorAdapter messageCursorAdapter = new MessageCursorAdapter(
                hostActivity, contactActions, inviteHelper, folderId == 2, this);
        adapter = messageCursorAdapter;
        listController = messageCursorAdapter;
        adapter.messageList = voicemailService;
        setListAdapter(adapter);
        // initLoader reuses loader 0 if it already exists and delivers its data; if the fragment
        // is not yet attached, no loader starts.
        if (isAdded()) {
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
    }


    @Override
    public void onServiceDisconnected(ComponentName className) {
        LOG.infoAll("onServiceDisconnected: ", className,
                          ", folder ", folderId);
        // Cleared so that onResume, sendPendingTrash and the meeting-invite item treat the service
        // as gone until it reconnects.
        accountManager = null;
        voicemailService = null;
        inviteHelper = null;
        super.onServiceDisconnected(className);
    }


    @Override
    public void onStart() {
        ListController controller =
            listController;
        // The adapter is null until the service connects; once it exists it is resumed on start
        // and paused on stop.
        if (controller != null) {
            ((MessageCursorAdapter)controller).resume();
        }
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
        ListController controller =
            listController;
        if (controller != null) {
            ((MessageCursorAdapter)controller).pause();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (TextView) view.findViewById(android.R.id.empty);
        progressContainer = (ViewGroup) view.findViewById(R.id.progressContainer);
        listContainer = (ViewGroup) view.findViewById(R.id.listContainer);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        initVmView = view.findViewById(R.id.initVM);

        // Set before updateAccessNumberVisibility so the banner goes through the access-number and
        // setup checks instead of being hidden outright.
        initVmShown = true;

        initVmCallButton = initVmView.findViewById(R.id.initVmCallButton);
        initVmCallButton.setOnClickListener(new InitVmCallClickListener(this));

        progressDialog = new ProgressDialogFragment();
        // One presence observer per view, disposed in onDestroy.
        contactPhotoLoader = new PresenceObserver(getActivity(), this);

        updateAccessNumberVisibility();
        updateCallVoicemailButton();
    }

    /**
     * Swaps the progress and list containers. Nothing happens when listVisible already equals the
     * requested state. With animate, one container fades out while the other fades in; without it,
     * pending animations are cleared before visibility changes.
     */
    private void setListVisible(boolean visible , boolean animate)
    {
        if (listVisible == visible)
        {
            return;
        }

        listVisible = visible;
        if (visible) {
            if (animate) {
                progressContainer.startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                listContainer.startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                progressContainer.startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                listContainer.startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            } else {
                progressContainer.clearAnimation();
                listContainer.clearAnimation();
            }
            progressContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReloadRequested() {
        reloadList();
    }

    /** A sender saved as a contact, or renamed, is shown under the new name. */
    @Override
    public void onContactsUpdated() {
        reloadList();
    }

    public void reloadList() {
        // Requires the adapter, so nothing reloads before the service connects. restartLoader
        // discards loader 0's old data and loads fresh rows.
        if (isAdded() && adapter != null) {
            LoaderManager.getInstance(this).restartLoader(0, null, this);
        }
    }

    public void sendPendingTrash() {
        // Acts only with both service interfaces present and a network connection; otherwise it
        // does nothing.
        if ((voicemailService != null) && (accountManager != null) &&
                KoinJavaComponent.get(NetworkRepository.class).isConnected())
        {
            ContentValues accountData = accountManager.getMailboxValues();
            // The subclass's saveNewContact result is the flag passed to the folder sync, after
            // which the list is reloaded if the fragment is attached.
            boolean showTrash = saveNewContact(accountData);

            voicemailService.syncMessageList(folderId, showTrash);
            if (isAdded()) {
                LoaderManager.getInstance(this).restartLoader(0, null, this);
            }
        }
    }

    public abstract boolean saveNewContact(ContentValues accountData);

    @Override
    public void onSendFinished() {
        // Clearing the flag first makes a repeated callback a no-op.
        if (pendingDeleteFlag)
        {
            pendingDeleteFlag = false;
            progressDialog.dismiss();
            ChatLauncher.launcher.openConversation(getActivity(), pendingFolderId, pendingNumber);
        }
    }

    public abstract Cursor getCursorFromAdapter();


    @Override
    public void onVisibilityChanged(boolean visible) {
        reloadList();
    }


    public final void updateAccessNumberVisibility()
    {
        if (initVmView != null) {
            if (initVmShown) {
                // The banner shows only when an access number is configured and a pending setup
                // exists; otherwise it is hidden.
                String num = AccountTypes.getString("access number");
                boolean showInitVm = (!TextUtil.isEmpty(num)) &&
                        ( KoinJavaComponent.get(VoicemailSetupState.class).pendingSetup != null );

                if (showInitVm) {
                    initVmView.setVisibility(View.VISIBLE);
                } else {
                    initVmView.setVisibility(View.GONE);
                }
            } else {
                initVmView.setVisibility(View.GONE);
            }
        }
    }

    public void markRead(long messageID) {
        voicemailService.markMessageRead(folderId, messageID, true);
    }


    public abstract void deleteMessage(long messageID);

    public final void updateCallVoicemailButton() {
        if (initVmCallButton != null)
        {
            // The call-voicemail button stays visible if either native voice or VoIP calling is
            // enabled.
            final boolean isAllowToCall = settingsManager.isNativeVoiceActive() || settingsManager.isVoipCallingEnabled();

            if (isAllowToCall)
            {
                LOG.info("Calling allowed - showing call voicemail button");
                initVmCallButton.setVisibility(View.VISIBLE);
            }
            else
            {
                LOG.info("Calling not allowed - hiding call voicemail button");
                initVmCallButton.setVisibility(View.GONE);
            }
        }
    }


    public interface ListController {
    }

    /**
     * The broadcast only refreshes the banner while the fragment is resumed; onResume also
     * refreshes it, so a broadcast received while paused is caught up on return.
     */
    public class NotifBroadcastReceiver extends LocalReceiver {
        public NotifBroadcastReceiver() {
            super("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.NOTIF_BROADCAST");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isResumed()) {
                updateAccessNumberVisibility();
            }
        }
    }
}
