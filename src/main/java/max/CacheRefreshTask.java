package max;

/** Runs on the cache manager's executor: drops the caches of mailboxes that no longer exist. */
public final class CacheRefreshTask implements Runnable {
    public final MailboxCacheManager cacheManager;

    public CacheRefreshTask(MailboxCacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    @Override
    public void run() {
        cacheManager.removeStaleCaches();
    }
}
