package max;

/**
 * State shared by one mailbox cache and its entries: the message kept at the head of the cache,
 * or -1 when there is none.
 */
public final class CacheData {
    public volatile long priorityMessageId = -1L;
}
