/*
 * Shared thread factory that names every thread it makes "heartbeat-information-executor"; other
 * thread settings come from the creating thread.
 */
package max;

import java.util.concurrent.ThreadFactory;

public final class HeartbeatThreadFactory implements ThreadFactory {
    public static final HeartbeatThreadFactory INSTANCE = new HeartbeatThreadFactory();

    @Override
    public Thread newThread(Runnable runnable) {
        int state = HeartBeatController.NONE;
        return new Thread(runnable, "heartbeat-information-executor");
    }
}
