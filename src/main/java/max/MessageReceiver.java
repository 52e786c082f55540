/*
 * Turns incoming XMPP messages into rows of the app's conversation content provider.
 * processMessage is the entry point: it drops unusable packets, unwraps archive (MAM) results and
 * carbon copies into their inner message, and filters out room, archive and disabled-SMS traffic.
 * Error stanzas go to handleErrorMessage and other texts go to dispatchMessage. dispatchMessage
 * reads an optional tag of the form name.tags.vendor.example:content and then stores a plain
 * message through storeMessage, records an XMPP-to-SMPP ID mapping, reassembles a multi-part
 * message from fragment rows, logs a room membership event, or posts a task to the handler.
 * handleErrorMessage reads back the correlator rows written here to tie a server error to the
 * message it concerns.
 */
package max;
import org.jivesoftware.smack.packet.XMPPError;

import org.koin.java.KoinJavaComponent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.im.IMProvider;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.GroupChatInvitation;

/**
 * Every field is final and all persistence goes through a ContentResolver, so separate calls share
 * data only through provider rows such as fragments and correlators.
 */
public class MessageReceiver {

    public static final TaggedLogger LOG = new TaggedLogger(MessageReceiver.class);

    /**
     * Splits a tagged body into its tag and content: for "fragment.tags.vendor.example:abc" group
     * 1 is "fragment" and group 2 is "abc". The tag may hold only letters and digits, and
     * matches() requires the whole body to fit, while DOTALL lets the content span line breaks.
     * Bodies that do not fit are handled as untagged plain text.
     */
    public static final Pattern ACCESSION_PATTERN =
            Pattern.compile("([a-zA-Z0-9]+)\\.tags\\.vendor\\.example:(.*)",
                    Pattern.DOTALL);

    /**
     * Parses room membership content: "JID=bob@x&Action=left" gives group 1 "bob@x" and group 2
     * "left". Only the four listed actions match, and the JID stops at the first ampersand.
     */
    public static final Pattern MUC_MEMBERSHIP_PATTERN =
            Pattern.compile("JID=([^&]+)&Action=(joined|left|created|banned)",
                    Pattern.DOTALL);

    /**
     * Parses correlator content such as "XMPP_ID=a1&SMPP_ID=b2" into the XMPP ID (group 1) and the
     * SMPP ID (group 2). dispatchMessage uses matches(), so nothing may follow the SMPP ID.
     */
    public static final Pattern CORRELATOR_PATTERN =
            Pattern.compile("XMPP_ID=([^&]+)&SMPP_ID=([^&]+)");

    /**
     * Parses one fragment header: "MessageID=m7&MessageParts=3&ThisPart=2&Fragment=text" gives
     * message ID m7, count 3, 1-based part 2 and the text. The text runs to the end of the
     * content, so it may contain ampersands and newlines.
     */
    public static final Pattern FRAGMENT_PATTERN =
            Pattern.compile("MessageID=([^&]+)&MessageParts=([^&]+)&ThisPart=([^&]+)&Fragment=(.*)$",
                                                                Pattern.DOTALL);

    /**
     * Fallback used when the full fragment header does not match: everything after the first
     * "Fragment=" is taken as the whole message.
     */
    public static final Pattern FRAGMENT_TAIL_PATTERN =
            Pattern.compile("Fragment=(.*)$", Pattern.DOTALL);

    /**
     * Extracts the SMPP ID from the text of an error message
     */
    public static final Pattern SMPP_ID_PATTERN = Pattern.compile("id%3A([A-F0-9]+)\\+");

    /**
     * Resolved from the Koin container when the receiver is constructed. Its group chat and SMS
     * flags are queried here on each message.
     */
    public final AccountSettings settings = KoinJavaComponent.get(AccountSettings.class);

    /**
     * Supplies the ContentResolver used for each message and the resources for the ellipsis string
     * placed in the gaps of partial multi-part messages.
     */
    public final AppContext context;
    /**
     * Only its hasDomainSuffix check is used here: a match on either the local or the remote JID
     * marks a message as SMS.
     */
    public final ConversationRepository smsRouter;
    /**
     * Provides the logged-in user's JID for isOwnJid and storeMessage, and the chat sessions whose
     * activity time updateParticipant refreshes. It also handles ack marking and file retrieval.
     */
    public final ImSessionManager xmppManager;
    public final ConnectionWatcher archiveSupport;
    /**
     * Receives the ZoomMessageTask posted for messages with the zoom tag, so that work runs on the
     * handler's thread rather than the caller's.
     */
    public final Handler handler;
    /**
     * Receives room creation dates from archive results and invitations, and performs the room
     * leave and participant updates for membership events.
     */
    public final GroupChatManager groupManager;

    public MessageReceiver(AppContext context, ConversationRepository smsRouter, ImSessionManager xmppManager,
                           ConnectionWatcher archiveSupport, GroupChatManager groupManager,
                           Handler handler) {
        this.context = context;
        this.smsRouter = smsRouter;
        this.xmppManager = xmppManager;
        this.archiveSupport = archiveSupport;
        this.groupManager = groupManager;
        this.handler = handler;
    }

    /**
     * Stores one piece of a multi-part message so that later pieces can be joined to it. partNum
     * arrives already 0-based from dispatchMessage. Rows are grouped by multipart_id, which
     * dispatchMessage queries and finally deletes once the part count is reached.
     */
    public final void insertFragment(
            String jid,
            ContentResolver resolver,
            String xmppID,
            String mpId,
            int partNum,
            String fragment,
            long time) {
        LOG.infoAll("Added fragment: ", partNum, " for MP ID: ", mpId, " for JID: ", jid);
        // Six columns, matching the six put calls below. The timestamp is the local receive time
        // passed in by dispatchMessage, not the message's own date.
        ContentValues fragmentCV = new ContentValues(6);
        fragmentCV.put("remote_jid", jid);
        fragmentCV.put("item_id", xmppID);
        fragmentCV.put("multipart_id", mpId);
        fragmentCV.put("part", partNum);
        fragmentCV.put("body", fragment);
        fragmentCV.put("timestamp", time);
        // The URI is built per JID, so later queries and deletes must use the same remote JID to
        // reach these rows.
        resolver.insert(ConversationUris.fragmentUri(jid), fragmentCV);
    }

    /**
     * Construct and populate {@link ContentValues} representing a new chat message
     */
    public final ContentValues buildMessageValues(long time,
            String fullMessage, String remoteJid, String conversationId,
            String remoteId, boolean isArchive, boolean carbon, boolean isSms) {
        // Holds at most nine entries: eight columns always written, plus delivery_state, which is
        // only written for the user's own messages. storeMessage may add one more, the edited
        // flag.
        ContentValues cv = new ContentValues(9);

        cv.put("remote_jid", remoteJid);
        cv.put("conversation_id", conversationId);
        // SMS messages are stored with type 5 and all others with type 0.
        cv.put("type", isSms ? 5 : 0);

        // Messages whose bare sender JID is the logged-in user, such as copies of messages the
        // user sent, get dir 1 and delivery_state 1; all others get dir 2. handleErrorMessage
        // later searches only dir 1 rows, and storeMessage treats the latest dir 2 row as the
        // target of a correction.
        if (isOwnJid(remoteJid)) {
            cv.put("dir", 1);
            cv.put("delivery_state", 1);
        } else {
            cv.put("dir", 2);
        }
        cv.put("text", fullMessage);
        cv.put("date", time);

        // Example: a live one-to-one message from bob is stored with acked 0. The same text
        // arriving as a carbon, from the archive, or echoed back from a chat room the user wrote
        // in is stored with acked 1.
        if (isArchive ||
                carbon ||
                (settings.isGroupChatEnabled() &&
                  GroupChatManager.isChatroomJid(conversationId) &&
                  isOwnJid(remoteJid))) {
            cv.put("acked", 1);
        } else {
            cv.put("acked", 0);
        }

        // Carbon copies are marked as acked in the conversation
        if (carbon) {
            // Runs whenever values are built for a carbon, before the caller has inserted
            // anything, so the conversation is marked even if the row is later skipped as a
            // duplicate.
            xmppManager.markAcked(conversationId, true);
        }

        // remote_id is the key that duplicate checks, corrections, fragment updates and error
        // reports query by, so callers must pass the ID those paths expect.
        cv.put("remote_id", remoteId);
        return cv;
    }

    /**
     * Returns the date of an XMPP message, or now if it has none or it lies in the future.
     */
    public final Date getMessageDate(Message message, boolean archive, boolean carbon) {
        Date now = new Date();
        Date then = null;
        // Archive and carbon messages carry their time in the archivedTime property
        if (archive || carbon) {
            // The caller must first copy a timestamp into this property, as processMessage does
            // for MAM results and for carbons whose envelope had a delay. A carbon without one
            // falls back to now.
            then = (Date) message.getProperty("archivedTime");
        } else {
            // Live messages use the delay stamp, if any, that ConversationUris reads from the
            // stanza.
            then = ConversationUris.getDelayedDate(message);
        }
        // comparing delay tag with device local timestamp
        if (then != null && then.getTime() < now.getTime()) {
            return then;
        }
        return now;
    }

     /**
      * Check if the input JID is the JID associated with the logged in user
      * @param bareJid the JID
      * @return whether its bare JID is the logged in user's bare JID
      */
    public boolean isOwnJid(String bareJid) {
        // Compares the bare forms without regard to case, so "Bob@x/phone" counts as own when the
        // connection user is "bob@x/laptop". With no connection user the answer is false.
        return xmppManager.getConnectionRef().getUser() != null &&
                JidUtils.bareJid(bareJid).equalsIgnoreCase(JidUtils
                        .bareJid(xmppManager.getConnectionRef().getUser()));
    }


    /**
     * Check if we need to switch between sending/receiving on a resource jid or the bare jid
     *
     * @param chatTracker session containing chat info
     * @param message the received message
     */
    public final void updateParticipant(ChatTracker chatTracker, Message message)
            throws IllegalAccessException, NoSuchFieldException {
        // Only one-to-one chat messages retarget the tracker; other message types leave both the
        // tracker and the session activity time untouched.
        if (message.getType() == Message.Type.chat) {
            String participant = message.getFrom();
            String bareJid = JidUtils.bareJid(participant);
            String localJid = chatTracker.localJid(message);
            // Example: with the tracker on "bob@x", a message from "bob@x/phone" moves it to that
            // resource. With the tracker on "bob@x/phone", a message from "bob@x/tablet" moves it
            // back to "bob@x". A message from the current target changes nothing.
            if (!participant.equals(localJid)) {
                if (bareJid.equals(localJid)) {
                    // Switch from the bare jid to the sender's resource
                    LOG.infoAll("Change from bareJid to specific resource ", participant);
                } else {
                    // The sender uses another resource, so fall back to the bare jid
                    LOG.infoAll("Change from specific resource ", localJid,
                            " back to bareJid ", bareJid);
                    participant = bareJid;
                }
                if (chatTracker.chat != null) {
                    // The chat object keeps its participant in a private field, so the field is
                    // rewritten by reflection. NoSuchFieldException and IllegalAccessException
                    // propagate to the caller; only SecurityException is caught here.
                    Field field = chatTracker.chat.getClass().getDeclaredField("participant");
                    try {
                        field.setAccessible(true);
                        field.set(chatTracker.chat, participant);
                    } catch (SecurityException e) {
                        ChatTracker.LOG.errorWithStack("Unable to set private field via reflection", e);
                    }
                }
                // This method does not change the MultiUserChat; a call for a group chat is only
                // logged.
                if (chatTracker.muc != null) {
                    ChatTracker.LOG.error("updateParticipant - "
                            + "should not be called for group chat!");
                }
            }
            // Sessions are keyed by bare JID, so one session covers every resource of the sender.
            ChatSession chatSession = xmppManager.getChatSessions().get(bareJid);

            // Record the time of the current interaction
            if (chatSession == null) {
                LOG.infoAll("Null chat for bare jid ", bareJid, " !");
            } else {
                // elapsedRealtime counts from boot and ignores wall-clock changes, so any
                // idle-time check against this value must use the same clock.
                chatSession.lastActivity = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Handle an error message.
     *
     * @param message Message with error
     */
    public final void handleErrorMessage(Message message, String originalFrom, ContentResolver resolver) {
        XMPPError error = message.getError();
        LOG.infoAll("Message: <PacketID = ", message.getPacketID(),
              ", From = ", message.getFrom(), ", To = ", message.getTo(), "> Error: ", error
        , " Code: ", error.getCode());
        // The failed message's ID is resolved in one of three ways. A packet with no ID gives
        // none. Any other packet ID is used as it is. The placeholder "fakexmpp_id" makes the code
        // map an SMPP ID found in the error text back to an XMPP ID through the correlator rows
        // that dispatchMessage stored.
        String packetId = message.getPacketID();
        String id;
        if (TextUtil.isEmpty(packetId)) {
            LOG.errorAll("No id on XMPP error message: ", error, " with condition: ",
            error.getCondition());
            id = null;
        } else if (!"fakexmpp_id".equals(packetId)) {
            id = packetId;
        } else {
            // The ID for this error is an SMPP ID; find it in the text and look up the
            // XMPP ID to match it back to the original message
            Matcher idMatch = SMPP_ID_PATTERN.matcher(error.getMessage());
            if (idMatch.find()) {
                String smppId = idMatch.group(1);
                Cursor correlatorCursor = resolver.query(
                        ConversationUris.correlatorUri(originalFrom),
                        new String[]{"xmpp_id"},
                        "smpp_id = ?", new String[]{smppId},
                        null);
                // If several correlator rows share the SMPP ID, only the first one returned is
                // used.
                if (correlatorCursor != null && correlatorCursor.moveToFirst()) {
                    id = correlatorCursor.getString(0);
                    LOG.infoAll("Found XMPP ID: ", id);
                } else {
                    LOG.errorAll("Failed to find XMPP ID for SMPP ID: ", smppId);
                    id = null;
                }
                // Closed after both branches; the ID is already copied out of the cursor.
                Closer.closeQuietly(correlatorCursor);
            } else {
                LOG.error("Failed to find SMPP ID in message");
                id = null;
            }
        }
        String condition = error.getCondition();
        String threadId = message.getThread();

        LOG.infoAll(" Error type: ", condition, " ID: ", packetId, " Thread: ",
                threadId);

        String errorOnConversation = null;
        // With no usable ID nothing in the provider is changed, but the failure is still written
        // to the diagnostic history at the end.
        if (!TextUtil.isEmpty(id)) {
            MessageErrors.Kind messageErrorKind;
            // Conditions outside these five map to the generic ERROR kind, whose value is what
            // gets written to delivery_report.
            switch (condition) {
                case "jid-malformed":
                    messageErrorKind = MessageErrors.Kind.JID_MALFORMED;
                    break;

                case "internal-server-error":
                    messageErrorKind = MessageErrors.Kind.INTERNAL_SERVER_ERROR;
                    break;

                case "not-acceptable":
                    messageErrorKind = MessageErrors.Kind.NOT_ACCEPTABLE;
                    break;

                case "bad-request":
                    messageErrorKind = MessageErrors.Kind.BAD_REQUEST;
                    break;

                case "remote-server-timeout":
                    messageErrorKind = MessageErrors.Kind.REMOTE_SERVER_TIMEOUT;
                    break;

                default:
                    messageErrorKind = MessageErrors.Kind.ERROR;
                    break;
            }

            String[] selectionArgs = new String[]{id};
            // Searches only dir 1 rows, the direction buildMessageValues gives the user's own
            // messages, so an error can only mark a message the user sent.
            Cursor cursor = resolver.query(
                    ConversationUris.forJid(originalFrom),
                    new String[]{"_id", "text",
                                 "conversation_id", "date"},
                    "dir = 1 AND remote_id = ?",
                    selectionArgs, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    AttachmentMediaType mediaType = AttachmentMediaType.NONE;
                    // The conversation ID from this row replaces originalFrom in the diagnostic
                    // record. Together with the row ID it forms the URI of the single message to
                    // update.
                    errorOnConversation = cursor.getString(2);
                    Uri uri = ConversationUris.messageUri(
                            errorOnConversation, cursor.getLong(0));
                    // Only a malformed-JID error gets its own description; every other kind is
                    // summarized with the same text.
                    String errorDescription = messageErrorKind == MessageErrors.Kind.JID_MALFORMED
                            ? "Bad DN" : "AMS rejected";
                    long attachSize = 0;
                    // Attachments are looked up by the message row ID, and only the first row
                    // decides the size and media type. With no rows the size stays 0 and the type
                    // stays NONE.
                    Cursor attachmentCursor = resolver.query(
                            ConversationUris.buildUri(cursor.getLong(0)),
                            new String[]{ "_id", "mime_type"},
                            null, null, null);
                    // try-with-resources closes the attachment cursor even if sizing throws. A
                    // null cursor is permitted by the language and is simply skipped.
                    try (Cursor attachments = attachmentCursor) {
                        if (attachments != null && attachments.moveToFirst()) {
                            attachSize = ImSessionManager.Companion.sizeOfAttachment(context,
                                        ContentUris.withAppendedId(IMProvider.ATTACHMENT_URI,
                                        attachments.getLong(0)));
                            String mime = attachments.getString(1);
                            if (mime != null) {
                                // Prefixes are checked in the order video, audio, image. A MIME
                                // type outside these becomes UNKNOWN, while a null one keeps NONE.
                                mediaType = StringUtils.startsWith(mime, "video/", false, 2)
                                        ? AttachmentMediaType.VIDEO
                                        : StringUtils.startsWith(mime, "audio/", false, 2)
                                                ? AttachmentMediaType.AUDIO
                                                : StringUtils.startsWith(mime, "image/",
                                                        false, 2) ? AttachmentMediaType.IMAGE
                                                : AttachmentMediaType.UNKNOWN;
                            }
                        }
                    }

                    // The reported size is the text length in characters plus the attachment size.
                    // Example: a 12-character caption with a 4000-unit attachment reports 4012,
                    // passed together with the message's original date from column 3.
                    ConversationUris.updateSummary(cursor.getString(1).length() + attachSize,
                        mediaType, errorDescription,
                        cursor.getLong(3));

                    ContentValues cv = new ContentValues(1);
                    // Only delivery_report changes. The same dir and remote_id filter is repeated
                    // so the update is limited to the matched message ID.
                    cv.put("delivery_report", messageErrorKind.value);

                    int rowsUpdated = resolver.update(
                            uri,
                            cv,
                            "dir = 1 AND remote_id = ?",
                            selectionArgs
                    );
                    // A count above one means several of the user's own messages share the remote
                    // ID. All of them are marked, and only the log tells this case apart.
                    if (rowsUpdated == 1) {
                        LOG.infoAll("Marked message ", id, " with error ", condition,
                                " (", messageErrorKind, ")");
                    } else if (rowsUpdated > 1) {
                        LOG.errorAll("Multiple (", rowsUpdated, ") messages updated! Id: ",
                                packetId, " Remote ID: ", id, " Error: ", condition, " State: ",
                                messageErrorKind);
                    } else {
                        LOG.errorAll("Failed to update message for error: ", condition,
                                " ID: ", packetId, " Remote ID: ", id);
                    }
                } else {
                    LOG.errorAll("Failed to find message for error: ", condition, " ID: ",
                            packetId, " Remote ID: ", id);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        if (errorOnConversation != null) {
            originalFrom = errorOnConversation;
        }

        // The record joins the conversation or sender, the thread and the condition, e.g. "bob@x
        // $t1 not-acceptable". The first part is the conversation ID when a message row was found.
        DiagnosticHistory.FAILED_IMS.record(CommonUtils.concatFive(originalFrom, " $",
                threadId, " ", condition));
    }

    /**
     * Process a new message.
     */
    public void processMessage(ChatTracker chatTracker, Message message) {
        // These flags describe how the message arrived. They are set once the envelope is
        // unwrapped below and are passed on to decide the date source, ack state and whether files
        // are fetched.
        boolean isArchive = false;
        boolean sms = false;
        boolean carbon = false;
        // Everything runs inside one Throwable catch, so a failure while handling a message is
        // logged and not thrown to the caller.
        try {
            String from = message.getFrom();
            if (from == null) {
                logIgnoredMessage(message, "Ignoring message with no from ");
                return;
            }

            // Ignore any messages received when signed out
            if (AccountTypes.getBoolean("signed out", false)) {
                LOG.info("Ignoring message received when signed out");
                return;
            }

            // An archive result wraps the real message. It is recognized below by its
            // MamResultPacket type, not merely by the extension being present.
            PacketExtension archiveExtension =
                    message.getExtension("result", "urn:xmpp:mam:tmp");

            // Reading the field makes sure CarbonsManager has been initialised
            Map<Connection, CarbonsManager> carbonsManagers = CarbonsManager.instances;

            // Received copies are checked first and sent copies second; a message with neither is
            // handled as live.
            CarbonExtension carbonExtension = (CarbonExtension) message.getExtension("received",
                                                        "urn:xmpp:carbons:2");
            if (carbonExtension == null) {
                carbonExtension = (CarbonExtension) message.getExtension("sent",
                                                        "urn:xmpp:carbons:2");
            }

            String remoteJid;

            // MAM archive support. XEP-0313
            if (archiveExtension instanceof MamResultPacket) {
                MamResultPacket packet = (MamResultPacket) archiveExtension;
                // From here on the inner message is processed. The archive timestamp is copied
                // into it so that getMessageDate can find it.
                message = packet.message;
                message.setProperty("archivedTime", packet.timestamp);
                String body = message.getBody();
                Matcher matcher = ACCESSION_PATTERN.matcher(body != null ? body : "");
                if (matcher.matches()) {
                    String accessionTag = matcher.group(1);
                    // Membership results only matter for rooms this user created, whose creation
                    // date is passed to the group manager. Every groupmembership archive result
                    // returns here, whether or not its content matched.
                    if ("groupmembership".equals(accessionTag)) {
                        // Record the creation date of rooms created by this user
                        String messageContent = matcher.group(2);
                        Matcher membershipMatcher =
                                MUC_MEMBERSHIP_PATTERN.matcher(messageContent);
                        if (membershipMatcher.matches()) {
                            String from1 = membershipMatcher.group(1);
                            String type = membershipMatcher.group(2);
                            String bareJid = JidUtils.bareJid(from1);
                            XmppConnection conn = xmppManager.getConnectionRef();
                            // Compares exact bare JIDs with equals, which is case-sensitive,
                            // unlike isOwnJid.
                            if (conn != null && bareJid.equals(JidUtils.bareJid(conn.getUser()))) {
                                if ("created".equals(type)) {
                                    groupManager.onChatRoomDate(message.getTo(), packet.timestamp);
                                }
                            }
                        }
                        return;
                    }
                }
                // With no sender, only a conference invitation is used, to record the room date;
                // the message itself is never stored.
                if (message.getFrom() == null) {
                    // An invitation without a from field may name the group chat in an x element
                    PacketExtension xExtension = message.getExtension("x", "jabber:x:conference");
                    if (xExtension instanceof GroupChatInvitation) {
                        GroupChatInvitation conferenceExtension = (GroupChatInvitation) xExtension;
                        String chatRoomId = conferenceExtension.getRoomAddress();
                        groupManager.onChatRoomDate(chatRoomId, packet.timestamp);
                    } else {
                        logIgnoredMessage(message, "Ignoring archive message with no from");
                    }
                    return;
                }
                remoteJid = JidUtils.bareJid(message.getFrom());
                carbon = false;
                isArchive = true;
            } else if (carbonExtension != null) { // Carbon Copy messages processing. XEP-0280
                // The envelope carries the timestamp, so copy it to the forwarded message
                Forwarded forwarded = carbonExtension.forwarded;
                if (forwarded == null) {
                    logIgnoredMessage(message, "Ignoring carbon message without a forward");
                    return;
                }
                Packet forwardedPacket = forwarded.message;
                // instanceof also rejects a null forwarded packet.
                if (!(forwardedPacket instanceof Message)) {
                    logIgnoredMessage(message, "Ignoring forwarded carbon none message");
                    return;
                }
                Date date = ConversationUris.getDelayedDate(message);
                message = (Message) forwardedPacket;
                if (date != null) {
                    message.setProperty("archivedTime", date);
                }
                if (message.getFrom() == null) {
                    logIgnoredMessage(message, "Ignoring carbon message with no from");
                    return;
                }
                remoteJid = JidUtils.bareJid(message.getFrom());
                isArchive = false;
                carbon = true;
            } else {
                // Live messages take their remote JID from the tracker, which may differ from the
                // bare sender used for archive and carbon copies.
                remoteJid = chatTracker.remoteJid(message);
                isArchive = false;
                carbon = false;
            }

            // The bare recipient. For a carbon of a message this user sent, it is the other party,
            // which storeMessage then uses to pick the conversation.
            String localJid = JidUtils.bareJid(message.getTo());

            ContentResolver resolver = context.getContentResolver();

            Message.Type messageType = message.getType();

            // The first matching filter wins. Room invitations and room traffic are dropped before
            // anything else, and any archive result that gets this far stops at the next branch,
            // so archive results only feed room dates.
            if ((message.getExtension("x", "http://jabber.org/protocol/muc#user") != null)
                    || (message.getExtension("x", "jabber:x:conference") != null)) {
                LOG.infoAll("Ignoring MUC message: ", message.getPacketID());
            } else if (isArchive) {
                LOG.info("Ignoring archived message as MAM not supported.");
            } else if (isArchive && messageType == Message.Type.groupchat) {
                LOG.info("Ignoring group chat message from MAM");
            } else if (!settings.isSmsEnabled() && (smsRouter.hasDomainSuffix(localJid) || smsRouter.hasDomainSuffix(remoteJid))) {
                LOG.info("Ignoring SMS message because SMS not enabled");
            } else {
                String body = message.getBody();
                LOG.infoAll("processMessage ", message.getPacketID(), " : ",
                        chatTracker.remoteJid(message), " -> ", message.getTo());
                String tag = null;
                String content = null;
                // A body that does not fit the tag pattern leaves tag and content null, which
                // dispatchMessage treats as plain text.
                if (body != null) {
                    Matcher matcher = ACCESSION_PATTERN.matcher(body);
                    if (matcher.matches()) {
                        tag = matcher.group(1);
                        content = matcher.group(2);
                    }
                }

                // A live message addressed to exactly the tracker's local JID, compared without
                // regard to case, is dropped unless it is a membership notice. Carbons and archive
                // copies are exempt.
                if (message.getTo().equalsIgnoreCase(chatTracker.localJid(message)) &&
                        !carbon && !isArchive && !"groupmembership".equals(tag)) {
                    logIgnoredMessage(message, "Ignoring unexpected inbound message");
                    return;
                }
                // Room messages with an empty remote JID, such as subject changes, have no sender
                // to show and are dropped.
                if (GroupChatManager.isChatroomJid(
                                JidUtils.bareJid(message.getFrom())) &&
                        remoteJid.length() == 0) {
                    // Ignore group-chat messages with empty remoteJid
                    logIgnoredMessage(message, "Ignoring subject change message");
                    return;
                }

                if (LOG.isDebugLoggable()) {
                    message.getPacketID();
                    message.getTo();
                    message.getFrom();
                    for (PacketExtension payload2 : message.getExtensions()) {
                        payload2.getNamespace();
                        payload2.getElementName();
                        payload2.toXML();
                    }
                }

                // Error stanzas are handled whatever their body. Other messages need a non-empty
                // body and one of the three listed types; anything else falls through silently.
                if (messageType == Message.Type.error) {
                    handleErrorMessage(message, remoteJid, resolver);
                } else if (!TextUtil.isEmpty(body)
                        && (messageType == Message.Type.chat
                        || messageType == Message.Type.groupchat
                        || messageType == Message.Type.normal)) {
                    // SMS is decided per message from either JID and passed down, where it sets
                    // the stored type to 5.
                    sms = smsRouter.hasDomainSuffix(localJid) || smsRouter.hasDomainSuffix(remoteJid);
                    dispatchMessage(chatTracker, message, tag, content, body, remoteJid, localJid,
                                        isArchive, carbon, sms, resolver);
                }
            }
        } catch (Throwable ex) {
            LOG.errorWithStack("processMessage failure", ex);
        }
    }

    /**
     * Routes a message by its tag. With no tag the body is stored as a chat message. The
     * correlator, fragment, groupmembership and zoom tags each feed their own path, and any other
     * tag is only logged. content holds the text after the tag prefix and is non-null whenever
     * processMessage found a tag.
     */
    public final void dispatchMessage(ChatTracker chatTracker, Message msg, String zoomPacketId,
                                 String content, String body, String remoteJid, String localJid,
                                 boolean isArchive, boolean carbon, boolean isSms,
                                 ContentResolver resolver)
            throws IllegalAccessException, NoSuchFieldException {
        if (zoomPacketId != null) {
            // Fragment bodies are logged only up to the first "Fragment=", with the text replaced
            // by "###"; e.g. "...ThisPart=2&Fragment=hello" is logged as
            // "...ThisPart=2&Fragment=###". Other tagged bodies are cut at 1000 characters.
            if ("fragment".equals(zoomPacketId) && body != null){
                // Long messages may arrive split into a set of smaller fragments
                String bodyTag = "Fragment=";
                String[] fragmentarray = body.split(bodyTag, 2);
                StringBuilder b = new StringBuilder();
                b.append("body ");
                if (fragmentarray.length != 0) b.append(fragmentarray[0]).append(bodyTag).append("###");
                LOG.info(b.toString());
            } else {
                if (body != null && body.length()>=1000) {
                    LOG.infoAll("body ", body.substring(0,1000),"...[truncated]");
                } else {
                    LOG.infoAll("body ", body);
                }
            }
            if ("correlator".equals(zoomPacketId)) {
                // The whole content must be the two ID pairs. The stored row is what
                // handleErrorMessage reads when an error names only the SMPP ID.
                Matcher m = CORRELATOR_PATTERN.matcher(content);
                if (m.matches()) {
                    String xmppId = m.group(1);
                    String smppId = m.group(2);
                    LOG.infoAll(
                            "Added map for XMPP ID: ",
                            xmppId,
                            " SMPP ID: ",
                            smppId,
                            " for JID: ",
                            remoteJid
                    );
                    ContentValues correlatorCV = new ContentValues(3);
                    correlatorCV.put("remote_jid", remoteJid);
                    correlatorCV.put("xmpp_id", xmppId);
                    correlatorCV.put("smpp_id", smppId);
                    resolver.insert(ConversationUris.correlatorUri(remoteJid),
                            correlatorCV);
                } else {
                    LOG.errorAll("Correlator failed to match expected format from ", remoteJid);
                }
            } else if ("fragment".equals(zoomPacketId)) {
                Matcher m = FRAGMENT_PATTERN.matcher(content);
                // find() allows text before "MessageID=", unlike the correlator, which must match
                // in full.
                if (m.find()) {
                    String mpId = null;
                    int numParts = -1;
                    int partNum = -1;
                    try {
                        mpId = m.group(1);
                        numParts = Integer.parseInt(m.group(2));
                        partNum = Integer.parseInt(m.group(3));
                        String fragment = m.group(4);
                        // Rejects part counts below 1 and parts outside 1..numParts, e.g. part 4
                        // of 3 or part 0. A count of 1 is stored directly as a whole SMS message
                        // and creates no fragment rows.
                        if (partNum > numParts || numParts < 1 || partNum < 1) {
                            LOG.errorAll("Unexpected multi-part message number: mpId = ",
                                    mpId, ", numParts = ", numParts,
                                    ", partNum = ", partNum);
                        } else if (numParts == 1) {
                            storeMessage(chatTracker, msg, fragment, remoteJid, localJid,
                                    isArchive, carbon, true, resolver);
                        } else {
                            // Converts the 1-based part to the 0-based key used both in the map
                            // and in stored fragment rows, so part 1 becomes key 0.
                            --partNum;
                            TreeMap<Integer, String> fragments = new TreeMap<>();
                            fragments.put(partNum, fragment);

                            // Defaults to this packet's ID, which becomes the message's remote ID
                            // when no earlier fragment is stored.
                            String xmppID = msg.getPacketID();
                            Cursor fragCursor = resolver.query(
                                    ConversationUris.fragmentUri(remoteJid),
                                    new String[]{
                                            "part",
                                            "body",
                                            "item_id"
                                    },
                                    "multipart_id = ?",
                                    new String[]{mpId},
                                    null
                            );
                            // numFrags counts this fragment plus every stored row for the message
                            // ID. Rows whose part lies outside 0..numParts-1 are counted but not
                            // joined.
                            int numFrags = 1;
                            boolean firstFrag = true;
                            if (fragCursor != null) {
                                try {
                                    while (fragCursor.moveToNext()) {
                                        // Get each stored fragment and add it to the fragments list
                                        int storedPart = fragCursor.getInt(0);
                                        if (storedPart >= 0 && storedPart < numParts) {
                                            fragments.put(storedPart, fragCursor.getString(1));
                                        }
                                        // For updating message use the ID to the last stored fragment
                                        xmppID = fragCursor.getString(2);
                                        ++numFrags;
                                        firstFrag = false;
                                    }
                                } finally {
                                    fragCursor.close();
                                }
                            }

                            // Parts are joined in key order, with one ellipsis for each run of
                            // missing parts. Example with 3 parts: stored key 0 "A" plus new key 1
                            // "B" gives "AB" and then a trailing ellipsis for key 2. New key 0 "A"
                            // with stored key 2 "C" gives "A", an ellipsis, then "C".
                            StringBuilder msgFull = new StringBuilder();
                            boolean elided = false;
                            int nextPart = 0;
                            for (Map.Entry<Integer, String> entry : fragments.entrySet()) {
                                String f = entry.getValue();
                                // A key past the expected next one means a gap. The elided flag
                                // stops two ellipses from being placed side by side.
                                if (entry.getKey() > nextPart || f == null) {
                                    if (!elided) {
                                        elided = true;
                                        msgFull.append(context.getResources()
                                                .getString(R.string.chat_ellipsis));
                                    }
                                }
                                if (f != null) {
                                    elided = false;
                                    msgFull.append(f);
                                }
                                nextPart = entry.getKey() + 1;
                            }
                            // Parts missing at the end get one trailing ellipsis, unless the text
                            // already ends in one.
                            if (nextPart < numParts && !elided) {
                                msgFull.append(context.getResources()
                                        .getString(R.string.chat_ellipsis));
                            }

                            // When the count reaches numParts, the stored fragments are deleted
                            // and this last piece is never stored. Otherwise it is saved under its
                            // 0-based key with the ID chosen above.
                            if (numFrags == numParts) {
                                int rowsDeleted = resolver.delete(
                                        ConversationUris.fragmentUri(remoteJid),
                                        "multipart_id = ?",
                                        new String[]{mpId});
                                LOG.infoAll("Deleted ", rowsDeleted, " with MP ID: ",
                                        mpId, " for JID: ", remoteJid);
                            } else {
                                insertFragment(remoteJid, resolver, xmppID, mpId, partNum,
                                        fragment, System.currentTimeMillis());
                            }

                            // The first fragment inserts a new row keyed by its packet ID. Later
                            // ones rewrite that row with the longer joined text, and the final one
                            // also triggers file retrieval. Dates always come from the live delay
                            // stamp, never from an archive time.
                            if (firstFrag) {
                                String conversationId = chatTracker.conversationId(remoteJid);
                                ContentValues values = buildMessageValues(
                                        getMessageDate(msg, false, false).getTime(),
                                        msgFull.toString(),
                                        remoteJid,
                                        conversationId,
                                        xmppID,
                                        false,
                                        false,
                                        true);
                                // As in storeMessage, the tracker is updated before the row is
                                // written, so it already points at the sender when the row
                                // appears.
                                updateParticipant(chatTracker, msg);
                                resolver.insert(
                                        ConversationUris.conversationUri(conversationId),
                                        values);
                                LOG.infoAll("Added fragmented message: ", xmppID);
                            } else {
                                updateFragmentedMessage(chatTracker, msg, msgFull.toString(), xmppID,
                                        remoteJid, resolver, numFrags == numParts);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Reached when MessageParts or ThisPart is not an integer. The log shows
                        // -1 for each value not yet parsed.
                        LOG.errorAll(
                                "Unexpected multi-part message format: mpId = ",
                                mpId,
                                ", numParts = ",
                                numParts,
                                ", partNum = ",
                                partNum
                        );
                    }
                } else {
                    // Without a full header, the text after "Fragment=" is stored as a complete
                    // SMS message; e.g. content "Fragment=hi" stores "hi".
                    Matcher tailMatcher = FRAGMENT_TAIL_PATTERN.matcher(content);
                    if (tailMatcher.find()) {
                        String tailContent = tailMatcher.group(1);
                        storeMessage(chatTracker, msg, tailContent, remoteJid, localJid, isArchive,
                                        carbon, true, resolver);
                    } else {
                        LOG.errorAll("Failed to find fragment for message: PacketID = ",
                                msg.getPacketID(), ", From = ",
                                msg.getFrom(), ", To = ", msg.getTo());
                    }
                }
            } else if ("groupmembership".equals(zoomPacketId)) {
                Matcher m = MUC_MEMBERSHIP_PATTERN.matcher(content);
                // find() locates the pair anywhere in content. valueOf needs the action text to
                // equal a RoomEvent constant name exactly; otherwise the notice is logged and
                // dropped.
                if (m.find()) {
                    GroupChatManager.RoomEvent type = null;
                    try {
                        type = GroupChatManager.RoomEvent.valueOf(m.group(2));
                    } catch (IllegalArgumentException e) {
                        LOG.warnAll("Unknown group membership type ", e.getMessage());
                        return;
                    }
                    // The delay stamp is used unless it lies after now. A delay stamp also marks
                    // the notice as a replay, which stops a ban from forcing this user out of the
                    // room a second time.
                    Date archivedDate = ConversationUris.getDelayedDate(msg);
                    Date messageDate = new Date();
                    if (archivedDate != null && !archivedDate.after(messageDate)) {
                        messageDate = archivedDate;
                    }
                    // The sender's room resource is removed and the rest reduced to a bare JID,
                    // for comparison with the user's own JID.
                    String messageAuthor = JidUtils.bareJid(
                            JidUtils.stripGroupResource(msg.getFrom()));
                    String about = m.group(1);
                    MultiUserChat muc = chatTracker.muc;
                    String packetId = msg.getPacketID();
                    boolean delayed = archivedDate != null;
                    GroupChatManager.LOGGER.infoAll("Handling group membership message for muc ", muc,
                            ", type: ", type, " from: ", messageAuthor, " about: ", about);
                    String user = groupManager.connection.getUser();
                    if (user == null) {
                        GroupChatManager.LOGGER.warn(
                                "No jid for this user; may not parse messages about this user correctly");
                    }
                    // With no user JID both flags are false, so notices about this user are
                    // handled as if they were about someone else.
                    boolean fromMe = user != null && messageAuthor.equals(JidUtils.bareJid(user));
                    boolean aboutMe = user != null && about.equals(JidUtils.bareJid(user));
                    // created notices are ignored here; room creation dates come from the archive
                    // path in processMessage.
                    if (!GroupChatManager.RoomEvent.created.equals(type)) {
                        GroupChatManager.RoomEvent banned = GroupChatManager.RoomEvent.banned;
                        int eventType;
                        if (banned.equals(type)) {
                            // A ban of this user makes it leave the room on live notices and
                            // records event 9. A ban of someone else records 10 if this user
                            // issued it and 8 otherwise, and refreshes the participant list with
                            // the ban flag set.
                            if (aboutMe) {
                                if (!delayed) {
                                    groupManager.leaveRoomInternal(muc, true, false);
                                }
                                eventType = 9;
                            } else {
                                eventType = fromMe ? 10 : 8;
                                groupManager.updateParticipants(muc.getRoom(), muc, messageDate,
                                        groupManager.getOwnerJids(muc), banned.equals(type));
                            }
                        } else {
                            // Joins and leaves of this user are not recorded
                            if (aboutMe) {
                                return;
                            }
                            // For joins and leaves, the user named in the event, not the sender,
                            // is recorded as the author: joined gives event 1 and left gives event
                            // 4.
                            if (GroupChatManager.RoomEvent.joined.equals(type)) {
                                eventType = 1;
                                messageAuthor = about;
                            } else if (GroupChatManager.RoomEvent.left.equals(type)) {
                                messageAuthor = about;
                                eventType = 4;
                            } else {
                                eventType = -1;
                            }
                        }
                        // -1 means no event, so nothing is inserted. Inserted rows carry the
                        // packet ID and the date chosen above.
                        if (eventType > 0) {
                            GroupChatManager.insertGroupChatEvent(groupManager.context, messageAuthor,
                                    about, muc.getSubject(), muc, eventType, messageDate, packetId);
                        }
                    }
                } else {
                    LOG.error("Bad group hidden message " + content);
                }
            } else if ("zoom".equals(zoomPacketId)) {
                // Carbons with this tag are skipped; other messages post a task carrying the
                // message date to the handler's thread.
                if (!carbon) {
                    Date date = getMessageDate(msg, isArchive, carbon);
                    handler.post(new ZoomMessageTask(this, chatTracker, content, date));
                } else {
                    LOG.info("Ignoring Zoom message carbon.");
                }
            } else {
                LOG.errorAll("Unknown Message Type ID: ", zoomPacketId);
            }
        } else {
            // Untagged text becomes a plain message, with isSms as decided by processMessage.
            storeMessage(chatTracker, msg, body, remoteJid, localJid, isArchive, carbon, isSms,
                        resolver);
        }
    }

    /**
     * Writes one complete message into its conversation, handling corrections and repeated
     * deliveries, and asks for file download only for new live messages. body must be non-null,
     * since its length is read at once; callers pass either a checked non-empty body or text
     * matched by a pattern.
     */
    public final void storeMessage(ChatTracker chatTracker, Message msg, String body,
                              String remoteJid, String localJid, boolean isArchive, boolean carbon,
                              boolean isSms, ContentResolver resolver)
            throws IllegalAccessException, NoSuchFieldException {
        boolean messageReceived = false;
        // Archive and carbon copies sent by this user carry the user as remoteJid, so the
        // recipient in localJid picks the conversation instead. Example: a carbon of a message
        // from me@x to bob@x is filed under bob@x's conversation but still records me@x as the
        // sender.
        String conversationJid = ((isArchive || carbon)
                && JidUtils.bareJid(remoteJid).equals(JidUtils.bareJid(xmppManager.getConnectionRef().getUser())))
                ? localJid : remoteJid;
        int msgLen = body.length();
        LOG.infoAll("Received message len ", msgLen);
        // Only the length is reported to analytics, never the text.
        KoinJavaComponent.get(AnalyticsTracker.class)
                .sendEventWithParam("IM receive message", "message length", msgLen);
        String conversationId = chatTracker.conversationId(conversationJid);
        ContentValues values = buildMessageValues(
                getMessageDate(msg, isArchive, carbon).getTime(),
                body,
                remoteJid,
                conversationId,
                msg.getPacketID(),
                isArchive,
                carbon,
                isSms);
        updateParticipant(chatTracker, msg);
        Uri convoUri = ConversationUris.conversationUri(conversationId);
        boolean finishedCorrecting = false;

        // A message-correct extension replaces the last incoming message
        boolean isCorrection = msg.getExtension("urn:xmpp:message-correct:0") != null;
        // A correction overwrites the newest received row (dir 2, latest date) with the new values
        // and the edited flag. The sort string ends in limit 1 so that only that row is fetched.
        if (isCorrection) {
            // Find the last incoming message; it should be the one being corrected
            Cursor cursor2 = resolver.query(
                    convoUri,
                    new String[]{"remote_id"},
                    "dir=?",
                    new String[]{String.valueOf(2)},
                    "date desc limit 1");
            try {
                if (cursor2 != null && cursor2.moveToFirst()) {
                    // Set the 'edited' flag and update message
                    String lastRemoteId = cursor2.getString(0);
                    values.put("edited", true);
                    // Updating by remote_id also writes this packet's ID as the new remote_id, so
                    // later corrections and duplicate checks see the corrected ID.
                    int rowsUpdated = resolver.update(convoUri, values, "remote_id=?",
                            new String[]{lastRemoteId});
                    LOG.infoAll("Correcting existing message ", lastRemoteId, " updated ",
                            rowsUpdated, " rows");
                    finishedCorrecting = true;
                } else {
                    LOG.info("No message to correct, so treat as new message");
                }

            } finally {
                if (cursor2 != null) {
                    cursor2.close();
                }
            }
        }

        // A message without a packet ID cannot be checked for duplicates and is always inserted.
        if (!finishedCorrecting) {
            String packetId = msg.getPacketID();
            if (packetId != null) {
                Cursor cursor = resolver.query(convoUri,
                        new String[]{"remote_id"},
                        "remote_id=?",
                        new String[]{packetId},
                        null);
                try {
                    // Any existing row with this remote ID counts as already received, so a
                    // redelivered message is not inserted twice and triggers no file download.
                    if (cursor != null && cursor.moveToFirst()) {
                        LOG.warnAll("Detected duplicate message, remote ID ", packetId,
                                ", conversation ID ", conversationId);
                        messageReceived = true;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if (messageReceived == false) {
                resolver.insert(convoUri, values);
            }
        }

        // Corrections reach this point with messageReceived still false, so a live correction also
        // asks for files.
        if (!isArchive && !carbon && !messageReceived) {
            xmppManager.receiveFile(remoteJid, conversationId);
        }
    }

    /**
     * Rewrites a multi-part message's row with the newest joined text, matching it by remoteId;
     * the values are always dated and typed as a live SMS message. updateAttachment is true only
     * once the fragment count reaches the part count, and only then are files for the conversation
     * fetched.
     */
    public void updateFragmentedMessage(
            ChatTracker chatTracker, Message message, String body,
            String remoteId, String remoteJid, ContentResolver resolver,
            boolean updateAttachment)
            throws IllegalAccessException, NoSuchFieldException {
        String conversationId = chatTracker.conversationId(remoteJid);
        ContentValues values = buildMessageValues(
                getMessageDate(message, false, false).getTime(),
                body,
                remoteJid,
                conversationId,
                remoteId,
                false,
                false,
                true);
        updateParticipant(chatTracker, message);
        // If no row has this remote ID, the update changes nothing and no row is created.
        resolver.update(
                ConversationUris.conversationUri(conversationId),
                values,
                "remote_id= ?",
             new String[]{remoteId});
        LOG.infoAll("Updated fragmented message: ", remoteId);

        if (updateAttachment) {
            xmppManager.receiveFile(remoteJid, conversationId);
        }
    }

    /**
     * Logs why a message was dropped together with its XML, cut to 1000 characters so that large
     * stanzas do not flood the log.
     */
    public final void logIgnoredMessage(Message message, final String reason) {
        String xml = message.toXML();
        if (xml != null && xml.length() > 1000) {
            LOG.warnAll(reason, xml.substring(0, 1000), "... [truncated]");
        } else {
            LOG.warnAll(reason, xml);
        }
    }
}
