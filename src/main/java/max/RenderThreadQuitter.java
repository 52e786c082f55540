/*
 * Runnable that logs through the render thread and then quits the given Looper, which ends its
 * message loop; Looper.quit discards any messages still queued.
 */
package max;

import android.os.Looper;

/**
 * Quits the looper of the render thread.
 */
public final class RenderThreadQuitter implements Runnable {
    public final RenderThread renderer;
    public final Looper looper;

    public RenderThreadQuitter(RenderThread renderer, Looper looper) {
        this.renderer = renderer;
        this.looper = looper;
    }

    @Override
    public final void run() {
        RenderThread.log(renderer, "Quitting render thread.");
        looper.quit();
    }
}
