package max;

import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.net.Uri;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;
import com.cysadex.global.App;
import com.cysadex.im.IMProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The IMProvider URIs of one conversation, message, attachment or JID, and small helpers for the
 * provider's users.
 */
public final class ConversationUris {
    public static final ConversationUris instance = new ConversationUris();

    private ConversationUris() {
    }

    /**
     * Reports a message the server rejected to analytics: its length (text plus attachment),
     * media type, the reason and how long ago (in seconds) it was sent.
     */
    public static void updateSummary(long messageLength, AttachmentMediaType mediaType, String reason, long sentDate) {
        ParamsMap params = new ParamsMap(4)
                .withParam("message length", messageLength)
                .withParam("media type", mediaType.name())
                .withParam("reason", reason)
                .withParam("seconds since sent", (System.currentTimeMillis() - sentDate) / 1000L);
        org.koin.java.KoinJavaComponent.get(AnalyticsTracker.class).dispatch("IM send message failed", params, null, true);
    }

    /** Items of a conversation (conversation/&lt;id&gt;). */
    /**
     * Returns the stamp of a message's delay element (urn:xmpp:delay, else the older
     * jabber:x:delay), or null when it has none.
     */
    public static java.util.Date getDelayedDate(org.jivesoftware.smack.packet.Message message) {
        Object delay = message.getExtension("delay", "urn:xmpp:delay");
        if (!(delay instanceof org.jivesoftware.smackx.packet.DelayInformation)) {
            delay = message.getExtension("x", "jabber:x:delay");
        }
        return delay instanceof org.jivesoftware.smackx.packet.DelayInformation
                ? ((org.jivesoftware.smackx.packet.DelayInformation) delay).getStamp() : null;
    }

    public static Uri conversationUri(String conversationId) {
        return Uri.withAppendedPath(IMProvider.CONVERSATION_URI, conversationId);
    }

    public static Uri getConversationUri(String conversationId) {
        return conversationUri(conversationId);
    }

    public static Uri messagesFor(String conversationId) {
        return conversationUri(conversationId);
    }

    /**
     * True when the address was built from the SMS-over-IM template, that is, contains the
     * template's literal text (as ConversationRepository.hasDomainSuffix tests). Null is false.
     */
    public static boolean isSmsAddress(String address) {
        if (address == null) {
            return false;
        }
        String suffix = App.get().getString(R.string.BRAND_SMS_IM_REMOTE_TEMPLATE)
                .replace("%1$s", "").replace("%2$s", "");
        return address.contains(suffix);
    }

    /** The address as a bare chat address in lower case, without spaces around it; null for null. */
    public static String normalizeAddress(String address) {
        return address == null ? null : JidUtils.bareJid(address.trim()).toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * True when the phone number can be carried as an SMS-over-IM address, that is, it is a
     * dialable phone number once separators are stripped. Null is false.
     */
    public static boolean isImAddress(String phoneNumber) {
        return phoneNumber != null
                && android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(
                        android.telephony.PhoneNumberUtils.stripSeparators(phoneNumber));
    }

    /**
     * The name shown for a conversation: its first participant's name, else the name looked up
     * for the conversation id, else the id itself.
     */
    public static String getDisplayName(String conversationId, java.util.List<Contact> participants) {
        if (participants != null && !participants.isEmpty() && participants.get(0).getDisplayName() != null) {
            return participants.get(0).getDisplayName();
        }
        String name = ChatMessageStore.getConversationRepository().lookupContact(conversationId).getName();
        return name != null ? name : conversationId;
    }

    /** The IM addresses of the recipients, in order; a recipient without one is left out. */
    public static String[] getJids(ImRecipient[] recipients, ConversationRepository imSystem) {
        java.util.List<String> jids = new java.util.ArrayList<>(recipients.length);
        for (ImRecipient recipient : recipients) {
            String address = recipient.getImAddress(imSystem);
            if (address != null) {
                jids.add(address);
            }
        }
        return jids.toArray(new String[0]);
    }

    /**
     * The participants of a group conversation (participantsview/&lt;id&gt;) as recipients.
     * With resolveNames the names come from the contacts, as the participants list shows them;
     * otherwise the stored participant name is used.
     */
    public static java.util.ArrayList<ImRecipient> recipientsForConversation(android.content.Context context, String conversationId, boolean resolveNames) {
        java.util.ArrayList<ImRecipient> recipients = new java.util.ArrayList<>();
        Uri uri = Uri.withAppendedPath(IMProvider.PARTICIPANTS_VIEW_URI, conversationId);
        android.database.Cursor cursor = context.getContentResolver().query(uri, Contact.GroupColumns.INSTANCE.getProjection(), null, null, "name COLLATE NOCASE");
        if (cursor == null) {
            return recipients;
        }
        try {
            while (cursor.moveToNext()) {
                String jid = cursor.getString(2);
                if (jid == null) {
                    continue;
                }
                String name = resolveNames ? Contact.Companion.fromContactCursor(context, cursor).getDisplayName() : cursor.getString(4);
                recipients.add(ImRecipient.fromJid(name, jid));
            }
        } finally {
            cursor.close();
        }
        return recipients;
    }

    /** One item of a conversation (conversation/&lt;id&gt;/&lt;item id&gt;). */
    public static Uri messageUri(String conversationId, long messageId) {
        return ContentUris.withAppendedId(conversationUri(conversationId), messageId);
    }

    /** The attachments of one item (attachment/im/&lt;item id&gt;). */
    public static Uri buildUri(long itemId) {
        return ContentUris.withAppendedId(IMProvider.ATTACHMENT_FOR_IM_URI, itemId);
    }

    /** The attachment row of one message, by the message's row id: the same URI as buildUri. */
    public static Uri transferUri(long itemId) {
        return buildUri(itemId);
    }

    /** Items exchanged with one remote JID (im/&lt;jid&gt;). */
    public static Uri forJid(String jid) {
        return Uri.withAppendedPath(IMProvider.IM_URI, jid);
    }

    /** Asks the service to remove the JID from the roster; the result goes to the receiver. */
    public static void deleteChatContact(android.content.Context context, String jid, android.os.ResultReceiver receiver) {
        android.content.Intent intent = new android.content.Intent(context, com.cysadex.engine.AppService.class);
        intent.setAction("com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.im.REMOVE_FROM_ROSTER");
        intent.putExtra("remote jid", jid);
        intent.putExtra("receiver", receiver);
        context.startService(intent);
    }

    /** Fragments of multipart messages from one JID (imfragment/&lt;jid&gt;). */
    public static Uri fragmentUri(String jid) {
        return Uri.withAppendedPath(IMProvider.IM_FRAGMENT_URI, jid);
    }

    /** XMPP to SMPP id pairs of one JID (imsmpp/&lt;jid&gt;). */
    public static Uri correlatorUri(String jid) {
        return Uri.withAppendedPath(IMProvider.IM_SMPP_URI, jid);
    }

    /** Logs what each operation of a batch did. */
    public static void logResults(TaggedLogger log, ContentProviderResult[] results) {
        for (ContentProviderResult result : results) {
            log.info(result.uri != null ? "Result uri " + result.uri : "Result count " + result.count);
        }
    }

    /**
     * Tells the user that a chat message could not be sent: the given detail when there is one,
     * else the message for the result code.
     */
    public static void showSendFailure(android.content.Context context, ResultCode resultCode, int messageLength, String detail) {
        TaggedLogger log = new TaggedLogger(ConversationUris.class);
        log.info("Send failed: " + resultCode + ", message length " + messageLength);
        Toaster toaster = new Toaster(context);
        if (detail != null) {
            toaster.showToast(detail);
        } else {
            toaster.showToastById(StringResources.resolveStringId(StringResources.errorMessageId(resultCode.getCode())));
        }
    }

    /** Copies the whole input to the output; neither stream is closed. */
    public long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }
}
