/*
 * Scans the contacts list in insertion order and returns the first entry that the given contact
 * reports as equivalent, logging that entry's id.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class ContactMatcher {
    public static final TaggedLogger log = new TaggedLogger(ContactMatcher.class);
    public final ArrayList<SyncableContact> contacts = new ArrayList<>();

    public final SyncableContact findMatch(SyncableContact contactToMatch) {
        Intrinsics.checkNotNullParameter(contactToMatch, "contactToMatch");
        for (SyncableContact contact : this.contacts) {
            if (contactToMatch.isEquivalentTo(contact, true)) {
                log.info(CommonUtils.newStringBuilder("found match: ").append(contact.contactId).toString());
                return contact;
            }
        }
        // Also reached when the list is empty, so callers must handle null.
        return null;
    }
}
