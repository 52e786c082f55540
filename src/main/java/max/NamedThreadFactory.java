package max;

import java.util.concurrent.ThreadFactory;

/**
 * Simple thread factory that names the threads it
 * creates and sets whether they are daemon threads.
 */
public final class NamedThreadFactory implements ThreadFactory {

    public final String name;
    public final boolean daemon;

    public NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable target) {
        // Every thread from this factory gets the same name.
        Thread t = new Thread(target, name);
        // Daemon threads do not keep the JVM running on their own.
        t.setDaemon(daemon);
        return t;
    }
}
