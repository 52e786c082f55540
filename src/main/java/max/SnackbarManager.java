package max;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    /**
     * getInstance() creates the instance on its first call, without locking.
     */
    public static SnackbarManager instance;
    public SnackbarRecord currentSnackbar;
    public SnackbarRecord nextSnackbar;
    public final Object lock = new Object();
    public final Handler handler =
            new Handler(
                    Looper.getMainLooper(),
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            // Only what 0, the timeout from scheduleTimeout, is handled here; other
                            // messages are left to the handler.
                            if (message.what != 0) {
                                return false;
                            }
                            SnackbarManager manager = SnackbarManager.this;
                            SnackbarRecord record = (SnackbarRecord) message.obj;
                            synchronized (manager.lock) {
                                // A record that is neither current nor next has already been
                                // replaced, so its late timeout is ignored.
                                if (manager.currentSnackbar == record || manager.nextSnackbar == record) {
                                    manager.cancelSnackbar(record, 2);
                                }
                                return true;
                            }
                        }
                    });

    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    /**
     * Returns false if the callback has been garbage collected. Otherwise pending timeouts for the
     * record are dropped before the callback sees the event.
     */
    public final boolean cancelSnackbar(SnackbarRecord record, int event) {
        Callback callback = record.callback.get();
        if (callback != null) {
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        }
        return false;
    }

    /**
     * Compares by identity against the weakly held callback. A null callback never matches, and
     * neither does a collected one.
     */
    public final boolean isCurrent(Callback callback) {
        SnackbarRecord current = currentSnackbar;
        return current != null && callback != null && current.callback.get() == callback;
    }

    public final boolean isNext(Callback callback) {
        SnackbarRecord next = this.nextSnackbar;
        return next != null && callback != null && next.callback.get() == callback;
    }

    /** Pauses the timeout of the given callback */
    public void pauseTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                SnackbarRecord current = currentSnackbar;
                // The paused flag makes a repeated pause or resume do nothing.
                if (!current.paused) {
                    current.paused = true;
                    handler.removeCallbacksAndMessages(current);
                }
            }
        }
    }

    /** Resumes the timeout of the given callback */
    public void restoreTimeout(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                SnackbarRecord current = currentSnackbar;
                if (current.paused) {
                    current.paused = false;
                    scheduleTimeout(current);
                }
            }
        }
    }

    /**
     * Schedules the timeout. A duration of -2 never times out; -1 and other non-positive values
     * use 1500 ms and 2750 ms.
     */
    public final void scheduleTimeout(SnackbarRecord record) {
        int durationMs = record.duration;
        if (durationMs == -2) {
            return;
        }
        if (durationMs <= 0) {
            if (durationMs == -1) {
                durationMs = 1500;
            } else {
                durationMs = 2750;
            }
        }
        // Clears any earlier timeout for this record, so rescheduling never leaves two pending.
        handler.removeCallbacksAndMessages(record);
        // The record is both the message object and the token that removeCallbacksAndMessages
        // matches on.
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), durationMs);
    }

    /** Moves the next record to current and shows it, if its callback is still alive. */
    public final void showNextSnackbar() {
        SnackbarRecord next = this.nextSnackbar;
        if (next != null) {
            currentSnackbar = next;
            this.nextSnackbar = null;
            // If the callback was collected, current is cleared rather than left pointing at a
            // dead record.
            Callback callback = next.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                currentSnackbar = null;
            }
        }
    }

    /**
     * The callback is held weakly so the manager does not keep it alive. The duration is in ms, or
     * -1 or -2.
     */
    public static class SnackbarRecord {
        public boolean paused;
        public final WeakReference<Callback> callback;
        public int duration;

        public SnackbarRecord(int duration, Callback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }
}
