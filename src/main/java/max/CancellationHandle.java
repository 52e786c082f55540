/*
 * One-shot cancellation flag that, when cancelled, runs a registered listener and an optional
 * Android CancellationSignal. cancel and setOnCancelListener share the object monitor, and running
 * marks callbacks in progress so that listener changes wait for them to finish.
 */
package max;

import android.os.CancellationSignal;

public final class CancellationHandle {
    public boolean canceled;
    public Object cancellationSignal;
    public OnCancelListener onCancelListener;
    public boolean running;

    public interface OnCancelListener {
        void onCancel();
    }

    public void cancel() {
        OnCancelListener onCancelListener2;
        Object obj;
        // Only the first cancel goes on; the listener and signal are copied under the lock so the
        // callbacks run outside it.
        synchronized (this) {
            if (this.canceled) {
                return;
            }
            this.canceled = true;
            this.running = true;
            onCancelListener2 = this.onCancelListener;
            obj = this.cancellationSignal;
        }
        try {
            if (onCancelListener2 != null) {
                onCancelListener2.onCancel();
            }
            if (obj != null) {
                ((CancellationSignal) obj).cancel();
            }
        } finally {
            // Wakes up threads waiting in setOnCancelListener.
            synchronized (this) {
                this.running = false;
                notifyAll();
            }
        }
    }

    public void setOnCancelListener(OnCancelListener onCancelListener2) {
        synchronized (this) {
            // Waiting here stops a new listener from being installed while cancel is still calling
            // the old one; interrupts are swallowed and the wait repeats.
            while (this.running) {
                try {
                    wait();
                } catch (InterruptedException unused) {
                }
            }
            // Setting the same listener again does nothing; a new non-null listener set after
            // cancellation is called at once, outside the lock.
            if (this.onCancelListener != onCancelListener2) {
                this.onCancelListener = onCancelListener2;
                if (!this.canceled || onCancelListener2 == null) {
                    return;
                }
            } else {
                return;
            }
        }
        onCancelListener2.onCancel();
    }
}
