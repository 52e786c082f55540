/*
 * Base for a contact group tied to an account. The group id, source id, read-only flag, contact
 * list and account name are fixed by the constructor. Subclasses must supply the cursor
 * projection, the context, the source name and createContact, which turns a cursor row into a
 * SyncableContact. The remaining hooks have defaults: the load and add callbacks do nothing, no
 * contact is selectable, transformContact yields null, there is no selection filter, and the group
 * is not searchable.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

public abstract class ContactGroupBase {
    public final String accountName;

    public final boolean isReadOnly;

    public final String groupSourceId;

    public final int groupId;

    public final List<SyncableContact> contacts;

    public abstract String[] getProjection();

    public abstract Context getContext();

    public void onReset() {}

    public void onLoadStarted() {}

    public abstract String getSourceName();

    /**
     * groupSourceId, contacts and accountName are checked non-null. The list is kept as given, not
     * copied, so changes to the caller's list show up here.
     */
    public ContactGroupBase(int groupId, String groupSourceId, boolean isReadOnly,
                            List<? extends SyncableContact> contacts, String accountName) {
        Intrinsics.checkNotNullParameter(groupSourceId, "groupSourceId");
        Intrinsics.checkNotNullParameter(contacts, "contacts");
        Intrinsics.checkNotNullParameter(accountName, "accountName");
        this.groupId = groupId;
        this.groupSourceId = groupSourceId;
        this.isReadOnly = isReadOnly;
        this.contacts = (List<SyncableContact>) contacts;
        this.accountName = accountName;
    }

    public abstract SyncableContact createContact(Long contactId, String contactSourceId, Cursor it);

    public void onContactAdded(SyncableContact pendingContact) {
        Intrinsics.checkNotNullParameter(pendingContact, "pendingContact");
    }

    public boolean isContactSelectable(SyncableContact contact) {
        Intrinsics.checkNotNullParameter(contact, "contact");
        return false;
    }

    public void onContactSelected(SyncableContact contact) {
        Intrinsics.checkNotNullParameter(contact, "contact");
    }

    /**
     * Returns null for every contact unless a subclass overrides it.
     */
    public SyncableContact transformContact(SyncableContact contact) {
        Intrinsics.checkNotNullParameter(contact, "contact");
        return null;
    }

    /** Whether the native contacts app shows this group. */
    public boolean groupVisible = true;

    /** Selection (and its args) limiting the local raw contacts of this group; null means all. */
    public String getSelection() {
        return null;
    }

    /**
     * Returns null, matching the null selection returned by getSelection.
     */
    public String[] getSelectionArgs() {
        return null;
    }

    public boolean isSearchable() {
        return false;
    }
}
