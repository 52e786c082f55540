package max;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Pair;

import org.koin.java.KoinJavaComponent;

/**
 * Replies to a voicemail or fax sender from a message list: by SMS, by email (to an email
 * address the sender's contact has) or, for senders with a chat address, by chat (the list
 * opens the chat itself). Rows are read from the list's AugmentedCursor, whose value pairs the
 * SenderDetails first.
 */
public final class ReplyHelper {
    public static final TaggedLogger LOG = new TaggedLogger(ReplyHelper.class);

    public final Context context;
    private final SmsHelper smsHelper;

    public ReplyHelper(Context context) {
        this.context = context;
        this.smsHelper = new SmsHelper(context);
    }

    /** The sender attached to the cursor's current row. */
    public SenderDetails getSenderDetails(Cursor cursor) {
        Pair pair = (Pair) ((AugmentedCursor) cursor).getValue();
        return (SenderDetails) pair.first;
    }

    /** Whether the row's sender has a chat address, so the reply goes by chat. */
    public boolean isChatMessage(Cursor cursor) {
        String chatAddress = getSenderDetails(cursor).chatAddress;
        return chatAddress != null && chatAddress.length() != 0;
    }

    public boolean canReplyBySms() {
        return smsHelper.isSmsAvailable();
    }

    /** Whether the contact with this number has an email address to reply to. */
    public boolean canReplyByEmail(String number) {
        return findEmail(number) != null;
    }

    /**
     * Replies to number by SMS when bySms allows it and SMS can reach the number, else by email
     * when byEmail allows it and the contact has an address. Sends "VM replied" with the way used.
     */
    public void reply(String number, int numberType, ParamsMap params, boolean bySms, boolean byEmail) {
        String way = null;
        if (bySms && smsHelper.canSendSms(number)) {
            ContactLookupEntry contact = KoinJavaComponent.get(ContactNumberLookup.class).findContact(number);
            smsHelper.sendSms(contact != null ? contact.contactId : 0L, number);
            way = "SMS";
        } else if (byEmail) {
            String email = findEmail(number);
            if (email != null) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                Intent chooser = Intent.createChooser(intent, null);
                if (!(context instanceof android.app.Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
                way = "Email";
            }
        }
        if (way == null) {
            LOG.warn("No way to reply to " + number + " (type " + numberType + ")");
            return;
        }
        params.put("Reply or forward with", way);
        AnalyticsTracker.sendEventWithDefaults$default(KoinJavaComponent.get(AnalyticsTracker.class), "VM replied", params, false, 4);
    }

    /** The first email address of the contact that has number, or null. */
    private String findEmail(String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        ContactLookupEntry contact = KoinJavaComponent.get(ContactNumberLookup.class).findContact(number);
        if (contact == null) {
            return null;
        }
        long contactId = contact.contactId;
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS },
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                new String[] { String.valueOf(contactId) }, null);
        if (cursor == null) {
            return null;
        }
        try {
            while (cursor.moveToNext()) {
                String address = cursor.getString(0);
                if (address != null && address.length() != 0) {
                    return address;
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
