/*
 * Keeps the local IM roster tables in a content provider in step with the XMPP server roster and
 * with incoming presence traffic. Smack calls the RosterListener methods when entries are added,
 * updated, deleted or change presence, and the PacketListener method for subscription-related
 * presence packets. Each change becomes ContentValues or a batch of ContentProviderOperations, is
 * applied through the ContentResolver, and is followed by a contact sync and a roster-changed
 * notification. The connection and chat-room manager fields are set before callbacks arrive. The
 * rosterLoaded flag makes the first entriesAdded do a full server-versus-local reconciliation
 * before later incremental updates.
 */
package max;
import org.jivesoftware.smack.XMPPException;
import io.reactivex.schedulers.Schedulers;

import org.koin.java.KoinJavaComponent;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.cysadex.common.ForegroundTracker;
import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.engine.AppService;
import com.cysadex.im.IMProvider;
import com.cysadex.pjsip.PPSData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.Nick;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Receives both roster callbacks and raw presence packets on one object; detachListeners removes
 * it from both, and getKoin backs the lazy dependency lookups.
 */
public final class RosterManager implements RosterListener, PacketListener, KoinComponent {

    /**
     * Resolved on first use through AvatarStoreSupplier, only when our own avatar turns out to
     * have changed.
     */
    public final Lazy avatarStore;
    public final AppContext context;
    /**
     * Stays false until initializeLocalRoster completes; while false, entriesAdded ignores its
     * argument and reconciles the whole roster instead.
     */
    public boolean rosterLoaded;
    public final ImNotifications notifications;
    /**
     * Not set by the constructor; almost every method dereferences it, so it must be assigned
     * before roster or packet callbacks are delivered.
     */
    public Connection connection;
    /**
     * Used to join or leave rooms whose JIDs appear on the roster; must be set before any
     * chat-room entry is processed.
     */
    public GroupChatManager chatRooms;
    public final ContactManager contactManager;
    public final Lazy foregroundTracker;
    public final Lazy multiUserChat;
    public final ContactsRepository rosterRepository;
    /**
     * Receives a presence sort key per bare JID from presenceChanged.
     */
    public final PendingRequestQueue pendingRequests;
    public static final TaggedLogger LOG = new TaggedLogger(RosterManager.class);

    public RosterManager(AppContext context, ImNotifications imNotification, ContactManager imContactManager, ContactsRepository rosterRepository) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(imNotification, "imNotification");
        Intrinsics.checkNotNullParameter(imContactManager, "imContactManager");
        Intrinsics.checkNotNullParameter(rosterRepository, "rosterRepository");
        this.context = context;
        this.notifications = imNotification;
        this.contactManager = imContactManager;
        this.rosterRepository = rosterRepository;
        this.pendingRequests = new PendingRequestQueue();
        // SYNCHRONIZED lets the roster callbacks, which may arrive on different threads, resolve
        // each dependency exactly once.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.avatarStore = LazyKt.lazy(mode, new AvatarStoreSupplier(this, null, null));
        this.foregroundTracker = LazyKt.lazy(mode, new ForegroundTrackerSupplier(this, null, null));
        this.multiUserChat = LazyKt.lazy(mode, new ImHelperProvider(this, null, null));
    }

    /**
     * Turns one presence change into an update of the contact's roster row: picks the best
     * presence among the contact's resources, derives the entry type, refreshes the avatar while
     * the app is in the foreground, then writes the row. Any failure is logged and the change is
     * dropped.
     */
    @Override
    public void presenceChanged(Presence presence) {
        Intrinsics.checkNotNullParameter(presence, "presence");
        String userJid = presence.getFrom();

        // Chat-room occupants are not roster contacts, so their presence is ignored here.
        if (GroupChatManager.isChatroomJid(userJid)) {
            return;
        }

        try {
            String baseUser = JidUtils.toBareJid(userJid);
            Intrinsics.checkNotNullExpressionValue(userJid, "user");
            // Picks the highest-ranked presence among all of the contact's resources, not
            // necessarily the one that just changed; a null result fails the check below and lands
            // in the catch.
            Presence activePresence = selectPresence(userJid);
            Intrinsics.checkNotNull(activePresence);
            DisplayedPresence state = DisplayedPresence.Companion.fromPresence(activePresence.getType(), activePresence.getMode(), activePresence.getStatus());
            // The sort key combines the displayed state with the entry type, so the same
            // availability can sort differently for, say, an ext_client contact than for a plain
            // one.
            int sortKey = state.getSortKey(getEntryType(baseUser));
            PendingRequestQueue pending = this.pendingRequests;
            Intrinsics.checkNotNullExpressionValue(baseUser, "baseUser");
            // Fire-and-forget: the update runs on the IO scheduler and its result and errors are
            // not observed here.
            pending.updatePresence(baseUser, sortKey)
                    .subscribeOn(Schedulers.io()).toCompletable().subscribe();

            // The capacity is only a size hint; updateAvatar may add name, avatar and avatar_hash
            // to these four presence columns before the row is written.
            ContentValues updateInfo = new ContentValues(7);
            updateInfo.put("entry_type", getEntryType(baseUser));
            updateInfo.put("presence_type", activePresence.getType().ordinal());
            updateInfo.put("presence_mode", presenceModeValue(activePresence.getMode()));
            updateInfo.put("presence_status", activePresence.getStatus());

            PacketExtension vcardUpdate = presence.getExtension("vcard-temp:x:update");

            // Avatar fetching loads a vCard over the network, so it is only done while the app is
            // in the foreground; in the background only the presence columns are written.
            ForegroundTracker tracker = (ForegroundTracker) this.foregroundTracker.getValue();
            if (tracker.isForeground) {
                String storedHash = rosterRepository.getStoredAvatarHash(baseUser);

                // A vCard update extension always forces a fetch; otherwise one happens only when
                // no hash is stored yet. Example: no extension and stored hash "ab12" means no
                // fetch.
                boolean needToFetch = (vcardUpdate != null || storedHash == null || storedHash.length() == 0);

                if (needToFetch) {
                    PrivacyHasher.hashWithSalt(baseUser);
                    updateAvatar(baseUser, vcardUpdate, storedHash, updateInfo);
                }
            }
            ContentResolver resolver = this.context.getContentResolver();
            Intrinsics.checkNotNullParameter(baseUser, "jid");
            // Roster rows are addressed by the encoded bare JID appended to the roster URI, the
            // same form used by the batch operations below.
            Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(baseUser));
            Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");
            // A plain update with no selection; if the contact has no row yet nothing is written.
            resolver.update(uri, updateInfo, null, null);
        } catch (Exception e) {
            LOG.errorWithStack("error handling presence change", e);
        }
    }

    /**
     * Handles subscription-related presence packets. A subscribe either is auto-accepted or is
     * stored as a pending roster request; subscribed and unsubscribed are echoed when the local
     * entry disagrees; unsubscribe removes the contact everywhere; an error is shown to the user
     * and may cancel the request.
     */
    @Override
    public void processPacket(Packet packet) {
        Intrinsics.checkNotNullParameter(packet, "packet");

        Presence presence = (Presence) packet;
        String jid = presence.getFrom();
        PacketExtension extension = presence.getExtension("nick", "http://jabber.org/protocol/nick");
        String nick = null;
        if (extension instanceof Nick) {
            nick = ((Nick) extension).getName();
        }

        Presence.Type type = presence.getType();
        // Auto-accept needs IM enabled, the IM account ready and the requester's JID ending in "@"
        // plus the IM domain from the PPS data; any other request is queued for the user.
        if (type == Presence.Type.subscribe) {
            boolean autoAccept = false;
            ImHelper imHelper = getMultiUserChat();
            Intrinsics.checkNotNullExpressionValue(jid, "jid");
            Objects.requireNonNull(imHelper);
            Intrinsics.checkNotNullParameter(jid, "jid");
            // Looked up from the global Koin root scope, not through this component's getKoin.
            PpsDataStore ppsDataStore = (PpsDataStore) KoinJavaComponent.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(PpsDataStore.class), null, null);
            PPSData ppsData = ppsDataStore.getPpsData();
            if (imHelper.isImEnabled() && imHelper.isImAccountReady()) {
                Intrinsics.checkNotNull(ppsData);
                if (StringUtils.endsWith(jid, "@" + ppsData.imDomain, false, 2)) {
                    autoAccept = true;
                }
            }

            if (autoAccept) {
                TaggedLogger taggedLogger = LOG;
                CommonUtils.appendAndLogMapped(jid, CommonUtils.newStringBuilder("Auto accepting roster request in same domain "), taggedLogger);
                try {
                    // Accepting adds the contact to our roster and replies with subscribed.
                    respondToSubscription(true, jid, nick);
                } catch (Exception ex) {
                    LOG.errorWithStack("failed to accept roster request", ex);
                }
            } else {
                TaggedLogger taggedLogger = LOG;
                CommonUtils.appendAndLogMapped(jid, CommonUtils.newStringBuilder("add roster request "), taggedLogger);

                Connection conn = this.connection;
                Intrinsics.checkNotNull(conn);
                // A subscribe from someone already on our roster is not stored as a new request,
                // but listeners are still told the roster changed.
                boolean contains = conn.getRoster().getEntry(jid) != null;

                if (contains) {
                    CommonUtils.appendAndLogMapped(jid, CommonUtils.newStringBuilder("Roster already contains "), taggedLogger);
                } else {
                    taggedLogger.info("Roster does not already contain " + PrivacyHasher.hashWithSalt(jid) + " - adding roster request");
                    ContentResolver resolver = this.context.getContentResolver();
                    Uri jidUri = ConversationUris.forJid(jid);
                    String[] projection = {"remote_jid", "dir", "type", "acked"};
                    // Matches an unacknowledged request row (dir 2, type 2, acked 0) for this JID,
                    // so a repeated subscribe does not create a second pending request.
                    String selection = "remote_jid = ? AND dir = '2' AND type = '2' AND acked = '0'";
                    // Check if a roster request already exists
                    Cursor cursor = resolver.query(jidUri, projection, selection, new String[]{jid}, null);

                    try {
                        // A null cursor is treated like an existing row, so nothing is written
                        // when the query fails.
                        if (cursor == null || cursor.getCount() != 0) {
                            LOG.info("Got repeated roster request for jid " + PrivacyHasher.hashWithSalt(jid));
                        } else {
                            LOG.info("Got new roster request for jid " + PrivacyHasher.hashWithSalt(jid));

                            ContentValues values = new ContentValues(6);
                            values.put("remote_jid", jid);
                            values.put("conversation_id", jid);
                            values.put("dir", Integer.valueOf(2));
                            values.put("date", Long.valueOf(System.currentTimeMillis()));
                            values.put("type", Integer.valueOf(2));
                            values.put("acked", Integer.valueOf(0));
                            values.put("nick", nick);
                            // Reuses any existing type 2 row for the conversation, inserting only
                            // when the update touched nothing, so each JID keeps at most one
                            // request row.
                            int updated = this.context.getContentResolver().update(jidUri, values, "type = 2", null);
                            if (updated == 0) {
                                this.context.getContentResolver().insert(jidUri, values);
                            }
                        }
                    } catch (Throwable throwable) {
                        // Closes the cursor while preserving the original exception, then rethrows
                        // it; the normal path closes it below with no cause.
                        try {
                            throw throwable;
                        } finally {
                            CloseableKt.closeFinally(cursor, throwable);
                        }
                    }
                    CloseableKt.closeFinally(cursor, null);
                }
                notifications.notifyRosterChanged(true);
            }
        } else if (type != Presence.Type.unsubscribe) {
            // The server reports a subscription change; if our entry's type disagrees with it, the
            // same type is sent back so both sides end up matching.
            if (type == Presence.Type.subscribed
                    || type == Presence.Type.unsubscribed) {
                Connection conn = this.connection;
                Intrinsics.checkNotNull(conn);
                RosterEntry entry = conn.getRoster().getEntry(jid);
                if (entry != null) {
                    RosterPacket.ItemType itemType = entry.getType();
                    boolean subscribed = type == Presence.Type.subscribed;
                    // Subscribed expects type both, unsubscribed expects none. Example: subscribed
                    // arrives while the entry is "to", so subscribed is sent back; if it is
                    // already "both", only a log line is written.
                    if (subscribed && itemType != RosterPacket.ItemType.both
                            || !subscribed && itemType != RosterPacket.ItemType.none) {
                        LOG.info("Making subscription state with " + PrivacyHasher.hashWithSalt(jid) + " match, " + "state currently " + itemType);
                        sendSubscriptionPacket(jid, type);
                    } else {
                        String state = subscribed ? "subscribed" : "not subscribed";
                        CommonUtils.appendAndLogMapped(jid, CommonUtils.buildThree("Already have matching mutual subscription state of ", state, " with "), LOG);
                    }
                } else {
                    LOG.warn("Failed to find roster entry for " + PrivacyHasher.hashWithSalt(jid));
                }
            } else if (type == Presence.Type.error) {
                // The error text is shown to the user as a toast, whatever its type.
                XMPPError error = presence.getError();
                LOG.warn("Error detected in presence request " + error);

                Toaster toaster = new Toaster(this.context);
                String errorText = error.toString();
                Intrinsics.checkNotNullExpressionValue(errorText, "error.toString()");
                toaster.showFormattedToast(R.string.chat_roster_error, errorText);

                Intrinsics.checkNotNullExpressionValue(error, "error");
                // Only a CANCEL error drops the pending request; other error types leave it in
                // place.
                if (error.getType() == XMPPError.Type.CANCEL) {
                    LOG.info("Cancel presence subscription for " + PrivacyHasher.hashWithSalt(jid));
                    deleteRosterRequest(jid);
                }
            }
        } else {
            // The contact unsubscribed: we revoke our side too, drop any pending request, remove
            // the contact and its conversation locally and on the server, and ask AppService to
            // delete the conversation.
            LOG.info("remove roster request " + PrivacyHasher.hashWithSalt(jid));
            sendSubscriptionPacket(jid, Presence.Type.unsubscribed);
            deleteRosterRequest(jid);
            removeFromRoster(jid);
            // The conversation id passed is the contact's JID, the same value stored as
            // conversation_id for requests.
            Intent intent = new Intent(this.context, AppService.class)
                    .setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.DELETE_CONVERSATION")
                    .putExtra("conversation ids", new String[]{jid});
            this.context.startService(intent);
            this.notifications.notifyRosterChanged(false);
        }
    }

    /**
     * Deletes the local rows for entries the server removed, leaving any chat rooms among them
     * first, in one batch.
     */
    @Override
    public void entriesDeleted(Collection<String> addresses) {
        Intrinsics.checkNotNullParameter(addresses, "addresses");
        LOG.info("Roster entriesDeleted " + addresses.size());

        ArrayList<ContentProviderOperation> operationList = new ArrayList<>(addresses.size());

        for (String address : addresses) {
            Intrinsics.checkNotNullParameter(address, "jid");
            Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(address));
            Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");

            // Chat-room JIDs on the roster are rooms we joined, so the room is left before its row
            // is deleted.
            if (GroupChatManager.isChatroomJid(address)) {
                GroupChatManager chatRooms = this.chatRooms;
                Intrinsics.checkNotNull(chatRooms);
                chatRooms.leaveRoom(address, false);
            }
            LOG.info("deleted " + PrivacyHasher.hashWithSalt(address) + " uri " + PrivacyHasher.hashWithSalt(uri.toString()));
            operationList.add(ContentProviderOperation.newDelete(uri).build());
        }

        try {
            // Applied as one batch against the IM provider authority; a failure is logged and the
            // contact sync and notification still run.
            ContentProviderResult[] results = this.context.getContentResolver()
                    .applyBatch("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im", operationList);
            Intrinsics.checkNotNullExpressionValue(results, "context.contentResolver.\u2026Provider.AUTHORITY, list)");
            ConversationUris.logResults(LOG, results);
        } catch (RemoteException e) {
            LOG.errorWithStack("failed to delete roster entries", e);
        } catch (OperationApplicationException e) {
            LOG.errorWithStack("failed to delete roster entries", e);
        }

        this.contactManager.syncRoster(this.connection.getRoster());
        this.notifications.notifyRosterChanged(false);
    }

    /**
     * Adds a contact to the server roster or renames an existing one. Returns SUCCESS when nothing
     * needs doing, and ERROR_UNABLE_TO_CONTACT_SERVER when there is no connection or the roster
     * call throws.
     */
    public final ResultCode addToRoster(final String address, String orig_name, final boolean external) {
        TaggedLogger taggedLogger = LOG;
        StringBuilder logBuilder = CommonUtils.newStringBuilder("addToRoster ");
        logBuilder.append(PrivacyHasher.hashWithSalt(address))
                .append(" as '").append(PrivacyHasher.hashWithSalt(orig_name)).append('\'');
        taggedLogger.info(logBuilder.toString());
        ResultCode result = ResultCode.SUCCESS;
        if (this.connection != null) {
            Intrinsics.checkNotNull(this.connection);
            Roster roster = this.connection.getRoster();

            String name = orig_name;
            // A null or empty name is replaced by JidUtils.getDefaultName, so an unnamed entry
            // never reaches the server.
            if (name == null || name.length() == 0) {
                name = JidUtils.getDefaultName(address);
            }

            RosterEntry entry = roster.getEntry(address);
            boolean different = false;
            if (entry != null && !Intrinsics.areEqual(name, entry.getName())) {
                different = true;
            }
            // Example: entry exists with name "Ann" and "Ann" is passed, so nothing is sent;
            // "Anne" is passed, so the entry is renamed; no entry, so one is created with no
            // groups.
            if (entry == null || different) {
                try {
                    if (entry == null) {
                        // New contact
                        roster.createEntry(address, name, null);
                        taggedLogger.info("Added " + PrivacyHasher.hashWithSalt(address) + " to the roster as " + PrivacyHasher.hashWithSalt(name));
                    } else {
                        // Only update existing if name has changed
                        String existingName = name;
                        if (existingName == null || !existingName.equals(entry.getName())) {
                            // Smack sends the rename to the server as a roster SET carrying the
                            // whole updated item.
                            entry.setName(name);
                        }
                        taggedLogger.info("Set " + PrivacyHasher.hashWithSalt(name) + " in the roster for " + PrivacyHasher.hashWithSalt(address));
                    }

                } catch (Exception e) {
                    LOG.warn("Failed to add roster entry for " + PrivacyHasher.hashWithSalt(address) + " " +
                            "as " + PrivacyHasher.hashWithSalt(name) + " due to " + e);
                    // Any failure, including a server error, is reported with this single code.
                    result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER;
                }
            }
        } else {
            LOG.warn("Unable to add " + PrivacyHasher.hashWithSalt(address) + " to the roster " +
                    "as " + PrivacyHasher.hashWithSalt(orig_name) + " due to no connection");
            result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER;
        }
        return result;
    }

    /**
     * Replies to a subscribe request, and on acceptance makes sure the contact is on our roster.
     * An existing entry is only renamed when it has no name and a non-empty nick was offered; the
     * reply packet is sent in every case.
     */
    public final void respondToSubscription(boolean accept, String address, String name) {
        Roster model = this.connection.getRoster();
        RosterEntry entry = model.getEntry(address);
        if (accept) {
            if (entry != null) {
                // Example: entry named "" and nick "Bo" gives a rename to "Bo"; entry already
                // named "Al" keeps "Al".
                if (name != null && name.length() != 0) {
                    String entryName = entry.getName() != null ? entry.getName() : "";
                    Intrinsics.checkNotNullExpressionValue(entryName, "entry.name");
                    if (entryName.length() == 0) {
                        addToRoster(address, name, false);
                    }
                }
            } else {
                addToRoster(address, name, false);
            }
        }
        // Send response
        sendSubscriptionPacket(address, accept ? Presence.Type.subscribed : Presence.Type.unsubscribed);
    }

    /**
     * Removes the stored pending roster request (type 2 rows) for a contact; chat-room JIDs never
     * have one and are skipped.
     */
    public final void deleteRosterRequest(String address) {
        if (GroupChatManager.isChatroomJid(address)) {
            return;
        }
        CommonUtils.appendAndLogMapped(address, CommonUtils.newStringBuilder("deleteRosterRequest for: "), LOG);
        // The selection restricts the delete to request rows, so chat messages in the same
        // conversation stay.
        int rows = this.context.getContentResolver().delete(ConversationUris.forJid(address),
                "type=?", new String[]{String.valueOf(2)});
        // Listeners are only told about a change when a row was actually deleted.
        if (rows != 0) {
            this.notifications.notifyRosterChanged(false);
        }
    }

    /**
     * Sends a bare presence of the given subscription type to the address; the caller picks the
     * type, such as subscribed or unsubscribed.
     */
    public final void sendSubscriptionPacket(String address, Presence.Type type) {
        Packet reply = new Presence(type);
        reply.setTo(address);
        this.connection.sendPacket(reply);
    }

    /**
     * Asks the contact via service discovery whether it supports file transfer. Both the
     * stream-initiation feature and its file-transfer profile must be advertised; a discovery
     * error counts as unsupported.
     */
    public final boolean supportsFileTransfer(String address, ServiceDiscoveryManager discoveryManager) {
        try {
            DiscoverInfo info = discoveryManager.discoverInfo(address);
            LOG.info("Discovered info for " + PrivacyHasher.hashWithSalt(address) + ":\n  " + info.toXML());
            if (info.containsFeature("http://jabber.org/protocol/si") &&
                    info.containsFeature("http://jabber.org/protocol/si/profile/file-transfer")) {
                return true;
            }
            PrivacyHasher.hashWithSalt(address);
        } catch (XMPPException e) {
            LOG.error("Failed to get info for " + PrivacyHasher.hashWithSalt(address) + ' ' + e);
        }
        return false;
    }

    /**
     * Fetches a contact's vCard from the server and puts its name and avatar into the given values.
     */
    public final void updateAvatar(String jid, PacketExtension vcardUpdate, String known_hash, ContentValues cvs) {
        // Loading the vCard is a blocking network round trip done on the calling thread; every
        // error is logged and leaves the ContentValues without avatar columns.
        try {
            VCard userVcard = new VCard();
            userVcard.load(this.connection, jid);
            String update_hash;
            // The hash in the vCard update extension is preferred; without one the hash is taken
            // from the freshly loaded vCard.
            if (vcardUpdate != null) {
                update_hash = ((DefaultPacketExtension) vcardUpdate).getValue("photo");
            } else {
                update_hash = userVcard.getAvatarHash();
            }
            String update_hash_val = update_hash;
            // Example: extension hash "ab12" and stored hash "ab12" means nothing changed, so
            // neither the name nor the avatar is written.
            if ((update_hash_val == null || update_hash_val.length() == 0 ||
                    Intrinsics.areEqual(update_hash_val, known_hash))) {
                return;
            }

            String name = userVcard.getField("FN");
            if (name != null && name.length() != 0) {
                cvs.put("name", name);
            }

            // An empty photo is stored as null, so the avatar column is cleared rather than set to
            // zero bytes.
            byte[] avatarBytes = userVcard.getAvatar();
            if (avatarBytes != null && avatarBytes.length == 0) {
                avatarBytes = null;
                LOG.info("No avatar");
            }

            // If this is our own avatar, make sure the AvatarStore knows (in case it has changed on another client)
            String ourAvatarHash = AccountTypes.getString("avatarHash", "");
            Connection connection = this.connection;
            Intrinsics.checkNotNull(connection);
            String ourJid = JidUtils.toBareJid(connection.getUser());
            // When the contact is our own bare JID and the hash differs from the saved one, the
            // avatar is saved to disk and its path and hash recorded, so our profile matches what
            // another client set.
            if (Intrinsics.areEqual(ourJid, jid) && !Intrinsics.areEqual(update_hash_val, ourAvatarHash)) {
                LOG.info("User changed their own avatar from another client");
                AvatarStore avatarStore = (AvatarStore) this.avatarStore.getValue();
                AppContext appContext = this.context;
                Intrinsics.checkNotNullExpressionValue(avatarBytes, "avatar");
                AccountTypes.putString("avatarPath", avatarStore.saveAvatar(appContext, avatarBytes).toString());
                AccountTypes.putString("avatarHash", update_hash_val);
            }

            // The new hash is stored alongside the bytes, so the next presence without an update
            // extension finds a stored hash and skips the fetch.
            cvs.put("avatar", avatarBytes);
            cvs.put("avatar_hash", update_hash_val);

            this.contactManager.setAvatar(jid, avatarBytes);
        } catch (XMPPException e) {
            String message = e.getMessage();
            // A message containing 503 is taken to mean the contact has no vCard, so it is logged
            // at info level rather than as an error.
            if (message != null && StringUtils.contains(message, "503", false, 2)) {
                TaggedLogger taggedLogger = LOG;
                StringBuilder sb = CommonUtils.newStringBuilder("No avatar available for ");
                CommonUtils.appendAndLogMapped(jid, sb, taggedLogger);
            } else {
                LOG.error("XMPP Error fetching avatar: " + message);
            }
        } catch (Exception e) {
            LOG.error("Failed to compare hash " + e.getMessage());
        }
    }

    /**
     * Writes newly added server entries to the local roster. On the first call the whole roster is
     * reconciled instead; later calls insert or update only the given addresses, join or skip chat
     * rooms, and drop any pending request for each address.
     */
    @Override
    public void entriesAdded(Collection<String> addresses) {
        ArrayList<ContentProviderOperation> operationList;
        Intrinsics.checkNotNullParameter(addresses, "addresses");
        try {
            Roster roster = this.connection.getRoster();
            // The addresses passed in are ignored here; initializeLocalRoster walks every server
            // entry.
            if (!this.rosterLoaded) {
                Intrinsics.checkNotNullExpressionValue(roster, "roster");
                operationList = initializeLocalRoster(roster);
            } else {
                operationList = new ArrayList<>(addresses.size());
                LOG.info("Roster entriesAdded " + addresses.size());

                Intrinsics.checkNotNullExpressionValue(roster, "roster");
                roster.getEntries().size();

                for (String address : addresses) {
                    PrivacyHasher.hashWithSalt(address);

                    RosterEntry entry = roster.getEntry(address);
                    Presence presence = roster.getPresence(address);
                    Intrinsics.checkNotNullExpressionValue(presence, "presence");
                    int entryType = getEntryType(presence.getFrom());

                    Intrinsics.checkNotNullExpressionValue(entry, "entry");
                    StringBuilder entry_sb = new StringBuilder();
                    entry_sb.append(" entry ").append(PrivacyHasher.hashWithSalt(entry.getName()));
                    entry_sb.append(" subscriptionPending=").append((entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING));
                    entry_sb.append(" type=").append(entry.getType());
                    String entry_details = entry_sb.toString();
                    StringBuilder presence_sb = new StringBuilder();
                    presence_sb.append(" presence ").append(presence);
                    presence_sb.append(" type=").append(presence.getType());
                    presence_sb.append(" mode=").append(presence.getMode());
                    presence_sb.append(" status=").append(presence.getStatus());
                    presence_sb.append(" entryType=").append(entryType);
                    String presence_details = presence_sb.toString();

                    boolean skip_entry = false;

                    // Entry type 1 means a chat-room JID. It is joined when group chat is enabled;
                    // otherwise its row is deleted so a disabled room never shows as a contact.
                    if (entryType == 1) {
                        if (getMultiUserChat().isGroupChatEnabled()) {
                            GroupChatManager multiUserChatManager = this.chatRooms;
                            Intrinsics.checkNotNull(multiUserChatManager);
                            multiUserChatManager.joinChatRoom(address);
                        } else {
                            LOG.info("Not adding chat room as multi-user chat is disabled: " + address);
                            skip_entry = true;
                        }
                    }

                    if (!skip_entry) {
                        // An existing row is updated in place, so re-adding a contact keeps its
                        // row.
                        boolean exists = this.rosterRepository.contactExists(address);
                        if (exists) {
                            addUpdateOperation(operationList, address, entry, presence, entryType);
                        } else {
                            addInsertOperation(operationList, address, entry, presence, entryType);
                        }

                        requestPresenceIfNeeded(entry);
                    } else {
                        // do a delete operation, to ensure it's not in the table.
                        Intrinsics.checkNotNullParameter(address, "jid");
                        Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(address));
                        Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");
                        // Deleting a row that does not exist does no harm, so this runs whether or
                        // not a row is present.
                        operationList.add(ContentProviderOperation.newDelete(uri).build());
                    }

                    // Once the address is on the roster, any stored pending request for it is
                    // obsolete.
                    deleteRosterRequest(entry.getUser());
                }
            }

            // Failures of the batch are logged only; the contact sync and roster notification
            // below still run.
            try {
                ContentProviderResult[] results = this.context.getContentResolver()
                        .applyBatch("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im", operationList);
                Intrinsics.checkNotNullExpressionValue(results, "context.contentResolver.\u2026Provider.AUTHORITY, list)");
                ConversationUris.logResults(LOG, results);
            } catch (RemoteException e) {
                LOG.errorWithStack("failed to add roster entries", e);
            } catch (OperationApplicationException e) {
                LOG.errorWithStack("failed to add roster entries", e);
            }
            this.contactManager.syncRoster(roster);
            this.notifications.notifyRosterChanged(true);
        } catch (Throwable e) {
            LOG.errorWithStack("failed to add", e);
        }
    }

    /**
     * Builds the batch that makes the local roster table mirror the server roster: update rows
     * present on both sides, insert rows missing locally, and delete local rows the server no
     * longer has. Sets rosterLoaded only when the local query succeeds.
     */
    public final ArrayList<ContentProviderOperation> initializeLocalRoster(Roster roster) {
        LOG.info("Initialize local roster for: " + this.connection + " with roster: " + roster);
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>(roster.getEntries().size());

        Collection<RosterEntry> serverEntries = roster.getEntries();

        ContentResolver cr = this.context.getContentResolver();
        Cursor c = cr.query(IMProvider.ROSTER_URI,
                new String[]{"user"},
                null,
                null,
                null);
        // Returning early leaves rosterLoaded false, so the next entriesAdded tries the full
        // reconciliation again.
        if (c == null) {
            LOG.error("Failed to query local content provider for roster entries");
            return operationList;
        }

        HashSet<String> clientEntries;
        try {
            // Insert all rows into a set so we can check for a given user in O(1)
            clientEntries = new HashSet<>(c.getCount());
            while (c.moveToNext()) {
                clientEntries.add(c.getString(0));
            }
        } finally {
            Closer.close(c);
        }

        LOG.info("Server entries: " + serverEntries.size() + ", client entries: " + clientEntries.size());

        // Go through the server roster first, deleting users from the set of local
        // entries if we see them.  This will leave us with local entries that we
        // need to delete
        for (RosterEntry entry : serverEntries) {
            Intrinsics.checkNotNullExpressionValue(entry, "entry");
            String address = entry.getUser();

            Presence presence = roster.getPresence(address);
            Intrinsics.checkNotNullExpressionValue(presence, "presence");
            int entryType = getEntryType(presence.getFrom());

            boolean skip_entry = false;

            if (entryType == 1) {
                // Chat rooms are skipped when group chat is disabled or the address is null; a
                // skipped room is neither joined nor written, and since it stays in clientEntries
                // its local row is deleted below.
                if (!getMultiUserChat().isGroupChatEnabled() || address == null) {
                    skip_entry = true;
                    CommonUtils.logConcatThree("Not adding chat room as multi-user chat is disabled or address is ", "null: ", address, LOG);
                } else {
                    GroupChatManager multiUserChatManager = this.chatRooms;
                    Intrinsics.checkNotNull(multiUserChatManager);
                    multiUserChatManager.joinChatRoom(address);
                }
            }
            if (!skip_entry) {
                // Example: server {a, b}, local {b, c} gives insert a and update b; b leaves the
                // set, so c remains and is deleted below.
                boolean contains = clientEntries.contains(address);
                Intrinsics.checkNotNullExpressionValue(address, "address");
                if (contains) {
                    addUpdateOperation(operationList, address, entry, presence, entryType);
                    clientEntries.remove(address);
                } else {
                    addInsertOperation(operationList, address, entry, presence, entryType);
                }

                requestPresenceIfNeeded(entry);
            }
        }
        // Whatever is left exists only locally: rooms among them are left first, then every
        // leftover gets a delete operation.
        for (String name : clientEntries) {
            if (GroupChatManager.isChatroomJid(name)) {
                GroupChatManager multiUserChatManager2 = this.chatRooms;
                Intrinsics.checkNotNull(multiUserChatManager2);
                multiUserChatManager2.leaveRoom(name, false);
            }
            Intrinsics.checkNotNullExpressionValue(name, "address");
            Intrinsics.checkNotNullParameter(name, "jid");
            Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(name));
            Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");
            operationList.add(ContentProviderOperation.newDelete(uri).build());
        }

        // Set before the batch is applied, so a failed batch is not retried as a full
        // reconciliation.
        this.rosterLoaded = true;
        return operationList;
    }

    /**
     * Queues an update of the contact's row with its name, pending flag (1 when a subscription is
     * pending), subscription type and presence. Enums are stored as ordinals, so their order must
     * stay stable.
     */
    public final void addUpdateOperation(ArrayList<ContentProviderOperation> operationList, String address, RosterEntry entry, Presence presence, int entryType) {
        Intrinsics.checkNotNullParameter(address, "jid");
        Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(address));
        Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");

        ContentProviderOperation.Builder operation = ContentProviderOperation.newUpdate(uri)
                .withValue("name", entry.getName())
                .withValue("status", (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) ? 1 : 0)
                .withValue("type", Integer.valueOf(entry.getType().ordinal()));

        operation.withValue("presence_type", Integer.valueOf(presence.getType().ordinal()))
                .withValue("presence_mode", Integer.valueOf(presenceModeValue(presence.getMode())))
                .withValue("presence_status", presence.getStatus())
                .withValue("entry_type", Integer.valueOf(entryType));
        operationList.add(operation.build());
    }

    /**
     * Classifies a JID: 1 for a chat room, otherwise 3 or 2 from the resource of an available
     * presence, else 0. A null JID gives 0.
     */
    public final int getEntryType(String str) {
        if (str != null) {
            if (GroupChatManager.isChatroomJid(str)) {
                return 1;
            }
            String rosterJid = JidUtils.getBareJid(str);
            Connection connection = this.connection;
            Intrinsics.checkNotNull(connection);
            // Looks at every resource of the bare JID, not only the one that sent the presence.
            Iterator<Presence> it = connection.getRoster().getPresences(rosterJid);
            int entryType = 0;
            while (it.hasNext()) {
                Presence thisPresence = it.next();
                Intrinsics.checkNotNullExpressionValue(thisPresence, "presence");
                if (thisPresence.getType() == Presence.Type.unavailable) {
                    // Ignore presences which don't indicate the contact is online.
                    continue;
                }
                String from = thisPresence.getFrom();
                Intrinsics.checkNotNullExpressionValue(from, "presence.from");
                String resource = JidUtils.getResource(from);

                // The resource's hashCode is tested before equals; only a resource passing both
                // the hash test and equals to ext_client gives 3, and aux_client gives 2.
                int hashCode = resource.hashCode();
                if (hashCode != 1134096297) {
                    if (hashCode == 1428853158 && resource.equals("aux_client")) {
                        entryType = 2;
                    } else {
                        entryType = 0;
                    }
                } else if (resource.equals("ext_client")) {
                    entryType = 3;
                } else {
                    entryType = 0;
                }
                // Only aux_client keeps scanning. Example: presences [aux_client, phone] give 2
                // then 0, so the result is 0; if every available presence is aux_client, the
                // result is 2.
                if (entryType == 3 || entryType == 0) {
                    break;
                }
            }
            // With no available presence the loop never assigns, so the result is 0.
            return entryType;
        }
        return 0;
    }

    /**
     * Queues an insert of a new roster row with the same columns as addUpdateOperation plus user,
     * the column initializeLocalRoster reads back.
     */
    public final void addInsertOperation(ArrayList<ContentProviderOperation> operationList,
                                         String address, RosterEntry entry, Presence presence, int entryType) {
        ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(IMProvider.ROSTER_URI)
                .withValue("name", entry.getName())
                .withValue("status", (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) ? 1 : 0)
                .withValue("type", entry.getType().ordinal())
                .withValue("user", address)
                .withValue("presence_type", presence.getType().ordinal())
                .withValue("presence_mode", presenceModeValue(presence.getMode()))
                .withValue("presence_status", presence.getStatus())
                .withValue("entry_type", entryType);
        operationList.add(operation.build());
    }

    /**
     * A missing mode is stored as 0, which is also the ordinal of the first Presence.Mode
     * constant, so the two read back the same.
     */
    public final int presenceModeValue(Presence.Mode mode) {
        return mode != null ? mode.ordinal() : 0;
    }

    /**
     * Subscription type "from" means the contact receives our presence but we do not receive
     * theirs; sending subscribe asks for theirs. Other types send nothing.
     */
    public final void requestPresenceIfNeeded(RosterEntry entry) {
        if (entry.getType() == RosterPacket.ItemType.from) {
            LOG.info("Automatically request presence for roster entry " + PrivacyHasher.hashWithSalt(entry.getUser()));
            Packet subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(entry.getUser());
            Connection connection = this.connection;
            Intrinsics.checkNotNull(connection);
            connection.sendPacket(subscribe);
        }
    }

    /**
     * Refreshes the name, pending flag and subscription type of changed entries; presence columns
     * are left alone. A chat-room entry is rejoined when group chat is enabled.
     */
    @Override
    public void entriesUpdated(Collection<String> addresses) {
        Intrinsics.checkNotNullParameter(addresses, "addresses");
        LOG.info("Roster entriesUpdated " + addresses.size());

        try {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<>(addresses.size());

            Connection connection = this.connection;
            Intrinsics.checkNotNull(connection);
            Roster roster = connection.getRoster();

            for (String address : addresses) {
                PrivacyHasher.hashWithSalt(address);

                RosterEntry entry = roster.getEntry(address);
                Intrinsics.checkNotNullExpressionValue(entry, "entry");
                StringBuilder entry_sb = new StringBuilder();

                entry_sb.append(" entry ").append(PrivacyHasher.hashWithSalt(entry.getName()));
                entry_sb.append(" subscriptionPending=").append((entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING));
                entry_sb.append(" type=").append(entry.getType());
                String entry_detail = entry_sb.toString();

                // Rooms are rejoined but their rows still get updated, whether or not group chat
                // is enabled.
                if (GroupChatManager.isChatroomJid(address)) {
                    if (getMultiUserChat().isGroupChatEnabled()) {
                        GroupChatManager multiUserChatManager = this.chatRooms;
                        Intrinsics.checkNotNull(multiUserChatManager);
                        multiUserChatManager.joinChatRoom(address);
                    } else {
                        LOG.info("Not rejoining chat room as multi-user chat is disabled: " + address);
                    }
                }

                String name = entry.getName();
                LOG.info("Entry updated: " + PrivacyHasher.hashWithSalt(address) + " " + PrivacyHasher.hashWithSalt(name));

                Intrinsics.checkNotNullParameter(address, "jid");
                Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(address));
                Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");
                // Only subscription columns are written; presence comes from presenceChanged.
                ContentProviderOperation.Builder op = ContentProviderOperation.newUpdate(uri)
                        .withValue("status", (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) ? 1 : 0)
                        .withValue("type", Integer.valueOf(entry.getType().ordinal()));
                Intrinsics.checkNotNullExpressionValue(op, "ContentProviderOperation\u2026TYPE, entry.type.ordinal)");
                // A null name is not written, so a stored name survives an update without one.
                if (name != null) {
                    op.withValue("name", name);
                }

                operationList.add(op.build());
                requestPresenceIfNeeded(entry);
            }

            try {
                ContentProviderResult[] results = this.context.getContentResolver()
                        .applyBatch("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im", operationList);
                Intrinsics.checkNotNullExpressionValue(results, "context.contentResolver.\u2026Provider.AUTHORITY, list)");
                ConversationUris.logResults(LOG, results);
            } catch (RemoteException e) {
                LOG.errorWithStack("failed to update roster entries", e);
            } catch (OperationApplicationException e) {
                LOG.errorWithStack("failed to update roster entries", e);
            }

            this.contactManager.syncRoster(roster);
        } catch (Exception e) {
            LOG.warn("failed to update roster entries " + e);
        }

        // Outside the try, so listeners are notified even when the update failed.
        this.notifications.notifyRosterChanged(true);
    }

    /**
     * Returns the presence whose DisplayedPresence rank is highest among the JID's presences, or
     * null when there is none. The states seen are logged together for diagnosis.
     */
    public final Presence selectPresence(String jid) {
        Connection connection = this.connection;
        Intrinsics.checkNotNull(connection);
        Iterator<Presence> presenceIterator = connection.getRoster().getPresences(jid);
        Presence bestPresence = null;
        if (presenceIterator != null) {
            StringBuilder logBuilder = new StringBuilder();
            int bestRank = -1;
            while (presenceIterator.hasNext()) {
                Presence thisPresence = presenceIterator.next();
                DisplayedPresence.Companion presenceMapper = DisplayedPresence.Companion;
                Intrinsics.checkNotNullExpressionValue(thisPresence, "thisPresence");
                DisplayedPresence thisState = presenceMapper.fromPresence(thisPresence.getType(), thisPresence.getMode(), thisPresence.getStatus());
                if (logBuilder.length() > 0) {
                    logBuilder.append(", ");
                }
                logBuilder.append(thisState);
                int rank = thisState.getRank();
                // Strictly greater, so on a tie the earlier presence wins. Example: ranks 2, 5, 5
                // select the second.
                if (rank > bestRank) {
                    bestPresence = thisPresence;
                    bestRank = rank;
                }
            }
            LOG.info("Selected presence " + bestPresence + " for " + PrivacyHasher.hashWithSalt(jid) + " from " + logBuilder);
        }
        return bestPresence;
    }

    /**
     * Removes a contact from the server roster and deletes its roster row, conversation and group
     * memberships locally. Returns ERROR_UNABLE_TO_CONTACT_SERVER when there is no connection or a
     * step throws.
     */
    public final ResultCode removeFromRoster(String str) {
        CommonUtils.appendAndLogMapped(str, CommonUtils.newStringBuilder("removeFromRoster "), LOG);
        ResultCode result = ResultCode.SUCCESS;
        if (this.connection != null) {
            Connection connection = this.connection;
            Intrinsics.checkNotNull(connection);
            Roster roster = connection.getRoster();
            RosterEntry entry = roster.getEntry(str);
            try {
                // A missing server entry is not an error; the local rows are still deleted.
                if (entry != null) {
                    roster.removeEntry(entry);
                }

                ContentResolver cr = this.context.getContentResolver();
                Intrinsics.checkNotNull(str);
                Intrinsics.checkNotNullParameter(str, "jid");
                Uri uri = Uri.withAppendedPath(IMProvider.ROSTER_URI, JidUtils.encodedJid(str));
                Intrinsics.checkNotNullExpressionValue(uri, "Uri.withAppendedPath(IMP\u2026RI, Jids.encodedJid(jid))");
                cr.delete(uri, null, null);
                PrivacyHasher.hashWithSalt(uri.toString());
                Uri conversationUri = ConversationUris.forJid(str);
                cr.delete(conversationUri, null, null);
                PrivacyHasher.hashWithSalt(conversationUri.toString());
            } catch (Exception e) {
                LOG.info("Failed to remove roster entry for " + PrivacyHasher.hashWithSalt(str) + ' ' + e);
                result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER;
            }
        } else {
            LOG.warn("Unable to remove " + PrivacyHasher.hashWithSalt(str) + " from the roster due to no connection");
            result = ResultCode.ERROR_UNABLE_TO_CONTACT_SERVER;
        }
        // Runs with or without a connection, so the roster notification and group-membership
        // cleanup happen even when removal failed.
        this.notifications.notifyRosterChanged(false);
        Context appContext = this.context;
        GroupContactManager.LOG.infoAll("Remove IM contact ", PrivacyHasher.hashWithSalt(str), " from all group contacts");
        // Memberships are addressed by the raw JID; String.valueOf turns a null JID into "null"
        // instead of throwing.
        appContext.getContentResolver().delete(Uri.withAppendedPath(IMProvider.GROUP_CONTACT_MEMBERS_BY_JID_URI, String.valueOf(str)), null, null);
        return result;
    }

    /**
     * Stops all callbacks by removing this object as both roster and packet listener; does nothing
     * without a connection.
     */
    public final void detachListeners() {
        if (this.connection != null) {
            Connection connection = this.connection;
            Intrinsics.checkNotNull(connection);
            connection.getRoster().removeRosterListener(this);
            Connection connection2 = this.connection;
            Intrinsics.checkNotNull(connection2);
            connection2.removePacketListener(this);
        }
    }

    /**
     * Supplies the global Koin instance, which the lazy suppliers use to resolve their
     * dependencies.
     */
    @Override
    public Koin getKoin() {
        return KoinJavaComponent.getKoin();
    }

    /**
     * Resolves the ImHelper on first use; it answers whether IM and group chat are enabled.
     */
    public final ImHelper getMultiUserChat() {
        return (ImHelper) this.multiUserChat.getValue();
    }
}
