/*
 * Calls onComplete with the stored result on the q60 that the source holds in c, reading and
 * calling it under a lock on source.b; when c is null the run does nothing.
 */
package max;

public final class CompleteCallbackRunnable implements Runnable {
    public final g70 source;
    public final v60 result;

    @Override
    public final void run() {
        synchronized (this.source.b) {
            final q60 listener = this.source.c;
            if (listener != null) {
                listener.onComplete(this.result);
            }
        }
    }

    public CompleteCallbackRunnable(final g70 source, final v60 taskResult) {
        this.source = source;
        this.result = taskResult;
    }
}
