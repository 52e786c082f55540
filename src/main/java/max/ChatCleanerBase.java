package max;

/**
 * Something that drops the chat data held for the logged-in user. Callers hold its lock while
 * clearing.
 */
public abstract class ChatCleanerBase {
    public abstract void clear();
}
