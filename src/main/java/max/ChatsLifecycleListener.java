package max;

/**
 * Marks a screen (list fragment or activity) that takes part in the chats/contacts list lifecycle.
 * Implementers declare no shared callback, so the type carries no members.
 */
public interface ChatsLifecycleListener {
}
