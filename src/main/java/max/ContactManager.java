package max;

import android.content.Context;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat contacts known from the XMPP roster, by bare JID: their names and avatars, and their
 * raw contacts on the phone (ImContactsGroup). RosterManager hands it the roster after each change
 * and each avatar it loads.
 */
public final class ContactManager {
    public static final TaggedLogger LOG = new TaggedLogger(ContactManager.class);

    private final Map<String, String> names = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();

    /** Replaces the known contacts with the roster's entries; avatars of removed ones are dropped. */
    public synchronized void syncRoster(Roster roster) {
        names.clear();
        for (RosterEntry entry : roster.getEntries()) {
            String jid = JidUtils.toBareJid(entry.getUser());
            names.put(jid, entry.getName());
        }
        avatars.keySet().retainAll(names.keySet());
        LOG.info("Synced " + names.size() + " roster contacts");
        // The members are the account's chat contacts on the phone.
        String account = KoinJavaComponent.get(PpsDataStore.class).getUsername();
        if (account != null) {
            List<SyncableContact> contacts = new ArrayList<>();
            for (Map.Entry<String, String> member : names.entrySet()) {
                contacts.add(new ImContact(member.getValue(), member.getKey()));
            }
            KoinJavaComponent.get(ContactsSyncer.class).syncContacts(
                    new ImContactsGroup(KoinJavaComponent.get(Context.class), contacts, account));
        }
    }

    /** A null avatar means the contact has none. */
    public synchronized void setAvatar(String jid, byte[] avatar) {
        String bareJid = JidUtils.toBareJid(jid);
        if (avatar == null) {
            avatars.remove(bareJid);
        } else {
            avatars.put(bareJid, avatar);
        }
    }
}
