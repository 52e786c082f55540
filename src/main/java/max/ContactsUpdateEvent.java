package max;

import java.util.List;

/** A finished contacts sync, posted to the ContactsEventBus handler: tells the bus's listeners. */
public final class ContactsUpdateEvent implements Runnable {
    public final ContactsEventBus bus;
    public final List<Long> deletedContactIds;
    public final List<?> contacts;

    public ContactsUpdateEvent(ContactsEventBus bus, List<Long> deletedContactIds, List<?> contacts) {
        this.bus = bus;
        this.deletedContactIds = deletedContactIds;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        bus.notifyListeners();
    }
}
