/*
 * A named holder for a list of roster entries; the connection argument is not stored.
 */
package max;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.RosterEntry;

public class ContactGroup {

    public String name;

    public final List<RosterEntry> entries;

    public ContactGroup(String str, Connection connection) {
        this.name = str;
        this.entries = new ArrayList<>();
    }

    public int getEntryCount() {
        int size;
        // The size is read under the list's own monitor, so writers must lock entries as well for
        // the count to be consistent.
        synchronized (this.entries) {
            size = this.entries.size();
        }
        return size;
    }
}
