/*
 * Writes each live thread's name, id, state and priority to a writer, followed by one line per
 * stack frame. A write failure for one thread is logged, and the dump moves on to the next thread.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import java.io.Writer;

/**
 * Utility object to dump all java threads.
 */
public final class ThreadDumper {

    public static final ThreadDumper INSTANCE = null;
    public static final TaggedLogger LOG = new TaggedLogger(ThreadDumper.class);

    public static final void dumpThreads(final Writer writer) {
        // Threads come from the getAllStackTraces snapshot, but their frames are read again below,
        // so they may differ from that snapshot.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Intrinsics.checkNotNullExpressionValue(thread, "thread");
            try {
                Thread.State threadState = thread.getState();
                writer.write("\nThread " + thread.getName() + " [" + thread.getId() + "]: (state = " + threadState + ") (priority = " + thread.getPriority() + ")\n");
                for (StackTraceElement stackTraceElement : thread.getStackTrace()) {
                    writer.write(" - " + stackTraceElement + '\n');
                }
            } catch (final Exception ex) {
                ThreadDumper.LOG.errorWithStack("Failed to print stack", ex);
            }
        }
    }
}
