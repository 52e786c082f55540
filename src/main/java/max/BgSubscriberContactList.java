package max;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.List;

import org.koin.java.KoinJavaComponent;

/**
 * The business group's contacts handed to ContactsSyncer as one roster contact list, owned by the
 * mailbox number of the command.
 */
public final class BgSubscriberContactList extends RosterContactList {
    public final SiSession session;

    @SuppressWarnings("unchecked")
    public BgSubscriberContactList(CommandContext commandContext, List<? extends LocalContact> contacts,
                                   SiSession session) {
        // Every LocalContact the parsers make is a ContactEntry2, hence a Contact2.
        super(commandContext.context, (List<Contact2>) (List<?>) contacts, commandContext.mailboxNumber);
        this.session = session;
    }

    /** Data rows in the column order ContactEntry2's cursor constructor reads. */
    @Override
    public String[] getProjection() {
        return new String[] {
                ContactsContract.Data._ID,
                ContactsContract.Data.RAW_CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2,
                ContactsContract.Data.DATA3
        };
    }

    @Override
    public String getSourceName() {
        return "BG contacts of session " + session;
    }

    @Override
    public Contact2 createContact(Long contactId, String contactSourceId, Cursor cursor) {
        return new BgSubscriberContact(contactId, cursor);
    }

    /** Contacts go to the IM roster only while IM is enabled. */
    @Override
    public boolean isRosterEnabled() {
        return KoinJavaComponent.get(ImHelper.class).isImEnabled();
    }
}
