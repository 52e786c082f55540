/*
 * Maps a string to a chat-related string through the ChatViewModel held as owner. Mode 0 looks up
 * a contact by chat address and returns that contact's address. Mode 1 returns the first chat
 * address listed for a phone number and logs both the list and the choice. A null input gives null
 * in either mode.
 */
package max;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import java.util.List;

public final class ChatAddressMapper extends Lambda implements Function1 {
    public final int mode;
    public final Object owner;

    public ChatAddressMapper(int mode, Object owner) {
        super(1);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final String invoke(Object o) {
        int i = this.mode;
        String str = null;
        if (i == 0) {
            String it = (String) o;
            if (it != null) {
                ContactEntry contact = ((ChatViewModel) this.owner).chatAddressUtils.findContact(it);
                // In mode 0, a non-null input with no matching contact throws here instead of
                // returning null.
                Intrinsics.checkNotNull(contact);
                str = contact.address;
                Intrinsics.checkNotNull(str);
            }
            return str;
        }
        if (i != 1) {
            // A mode other than 0 or 1 throws a NullPointerException.
            throw null;
        }
        String number = (String) o;
        if (number != null) {
            List<String> chatAddresses = ((ChatViewModel) this.owner).chatLookupUtils.getChatAddresses(number, true);
            ChatViewModel.LOG.info("Chat addresses: " + chatAddresses);
            // An empty address list yields null.
            str = (String) CollectionsKt.firstOrNull(chatAddresses);
            ChatViewModel.LOG.info("Chat address: " + str + " from " + number);
        }
        return str;
    }
}
