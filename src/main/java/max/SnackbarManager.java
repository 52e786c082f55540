package max;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SnackbarManager {
    /**
     * b() creates the instance on its first call, without locking.
     */
    public static SnackbarManager e;
    public c c;
    public c d;
    public final Object a = new Object();
    public final Handler b =
            new Handler(
                    Looper.getMainLooper(),
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            // Only what 0, the timeout posted by g, is handled here; other
                            // messages are left to the handler.
                            if (message.what != 0) {
                                return false;
                            }
                            SnackbarManager manager = SnackbarManager.this;
                            c record = (c) message.obj;
                            synchronized (manager.a) {
                                // A record that is neither current nor next has already been
                                // replaced, so its late timeout is ignored.
                                if (manager.c == record || manager.d == record) {
                                    manager.a(record, 2);
                                }
                                return true;
                            }
                        }
                    });

    public static SnackbarManager b() {
        if (e == null) {
            e = new SnackbarManager();
        }
        return e;
    }

    /**
     * Returns false if the callback has been garbage collected. Otherwise pending timeouts for the
     * record are dropped before the callback sees the event.
     */
    public final boolean a(c record, int event) {
        b callback = record.a.get();
        if (callback != null) {
            b.removeCallbacksAndMessages(record);
            callback.b(event);
            return true;
        }
        return false;
    }

    /**
     * Compares by identity against the weakly held callback. A null callback never matches, and
     * neither does a collected one.
     */
    public final boolean c(b callback) {
        c current = c;
        return current != null && callback != null && current.a.get() == callback;
    }

    public final boolean d(b callback) {
        c next = this.d;
        return next != null && callback != null && next.a.get() == callback;
    }

    /** Pauses the timeout of the given callback */
    public void e(b callback) {
        synchronized (a) {
            if (c(callback)) {
                c current = c;
                // Flag c marks a paused record, so a repeated pause or resume does nothing.
                if (!current.c) {
                    current.c = true;
                    b.removeCallbacksAndMessages(current);
                }
            }
        }
    }

    /** Resumes the timeout of the given callback */
    public void f(b callback) {
        synchronized (a) {
            if (c(callback)) {
                c current = c;
                if (current.c) {
                    current.c = false;
                    g(current);
                }
            }
        }
    }

    /**
     * Schedules the timeout. A duration of -2 never times out; -1 and other non-positive values
     * use 1500 ms and 2750 ms.
     */
    public final void g(c record) {
        int durationMs = record.b;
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
        b.removeCallbacksAndMessages(record);
        Handler handler = b;
        // The record is both the message object and the token that removeCallbacksAndMessages
        // matches on.
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), durationMs);
    }

    /** Moves the next record to current and shows it, if its callback is still alive. */
    public final void h() {
        c next = this.d;
        if (next != null) {
            c = next;
            this.d = null;
            // If the callback was collected, current is cleared rather than left pointing at a
            // dead record.
            b callback = next.a.get();
            if (callback != null) {
                callback.a();
            } else {
                c = null;
            }
        }
    }

    /**
     * Field a holds the callback weakly so the manager does not keep it alive. Field b is the
     * duration in ms, or -1 or -2. Field c is the paused flag.
     */
    public static class c {
        public boolean c;
        public final WeakReference<b> a;
        public int b;

        public c(int duration, b callback) {
            a = new WeakReference<>(callback);
            b = duration;
        }
    }

    public interface b {
        void a();

        void b(int event);
    }
}
