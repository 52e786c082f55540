package max;

/**
 * Marks a screen (list fragment or activity) that takes part in the chats/contacts list lifecycle.
 * A ContactsChangeReceiver tells it when the contacts changed; screens that show no contacts keep
 * the empty default.
 */
public interface ChatsLifecycleListener {
    default void onContactsUpdated() {
    }
}
