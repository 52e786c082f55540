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
    /** Whether these are the off-switch contacts, kept with sync2 "OffSwitch". */
    public final boolean offSwitch;

    public BgSubscriberContactList(CommandContext commandContext, List<? extends LocalContact> contacts,
                                   SiSession session) {
        this(commandContext, contacts, session, false);
    }

    @SuppressWarnings("unchecked")
    public BgSubscriberContactList(CommandContext commandContext, List<? extends LocalContact> contacts,
                                   SiSession session, boolean offSwitch) {
        // Every LocalContact the parsers make is a BusinessGroupContact, hence a SyncableContact.
        super(commandContext.context, (List<SyncableContact>) (List<?>) contacts, commandContext.mailboxNumber);
        this.session = session;
        this.offSwitch = offSwitch;
    }

    /** This list's own raw contacts: BG lines (sync1), off-switch ones marked in sync2. */
    @Override
    public String getSelection() {
        return offSwitch ? "sync1 = ? AND sync2 = ?" : "sync1 = ? AND sync2 IS NULL";
    }

    @Override
    public String[] getSelectionArgs() {
        return offSwitch ? new String[]{"BGLine", "OffSwitch"} : new String[]{"BGLine"};
    }

    /** Data rows in the column order BusinessGroupContact's cursor constructor reads. */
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
    public SyncableContact createContact(Long contactId, String contactSourceId, Cursor cursor) {
        return offSwitch ? new OffSwitchBgContact(contactId, cursor) : new BgSubscriberContact(contactId, cursor);
    }

    /** Contacts go to the IM roster only while IM is enabled. */
    @Override
    public boolean isRosterEnabled() {
        return KoinJavaComponent.get(ImHelper.class).isImEnabled();
    }
}
