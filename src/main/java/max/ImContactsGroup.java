package max;

import android.content.Context;
import android.database.Cursor;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import java.util.List;

/**
 * The account's chat contacts on the phone: the roster's members, kept as raw contacts with sync1
 * "IMContact" (as ContactsLoader and RawContactResolver read them) beside the account's other
 * contacts.
 */
public final class ImContactsGroup extends ContactGroupBase {
    private final Context context;

    public ImContactsGroup(Context context, List<? extends SyncableContact> contacts, String accountName) {
        super(R.string.contacts, "imcontacts", true, contacts, accountName);
        this.context = context;
    }

    @Override
    public String[] getProjection() {
        return null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getSourceName() {
        return "sync1 = 'IMContact'";
    }

    @Override
    public SyncableContact createContact(Long contactId, String contactSourceId, Cursor cursor) {
        return new ImContact(contactId, contactSourceId, cursor);
    }

    @Override
    public String getSelection() {
        return "sync1 = ?";
    }

    @Override
    public String[] getSelectionArgs() {
        return new String[]{"IMContact"};
    }
}
