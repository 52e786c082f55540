package max;

public final class ThreadBoundRegistry {
    public static final ThreadBoundRegistry instance = null;
    public static final ThreadLocal<EventLoop> threadLocal = new ThreadLocal<>();

    // Returns the event loop bound to the calling thread, creating it on first use.
    public static final EventLoop getCurrent() {
        EventLoop eventLoop = threadLocal.get();
        if (eventLoop != null) {
            return eventLoop;
        }
        // Each thread gets its own loop, bound to the thread that first asked for it.
        eventLoop = new BlockingEventLoop(Thread.currentThread());
        threadLocal.set(eventLoop);
        return eventLoop;
    }
}
