/*
 * Adapts font retrieval results to abstract success and failure callbacks, and delivers each
 * result by posting it to a Handler instead of calling it inline.
 */
package max;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.res.ResourcesCompat;

public abstract class FontCallback extends ResourcesCompat.FontCallback {
    public abstract void onFontRetrievalFailed(int i);

    public abstract void onFontRetrieved(Typeface typeface);

    public final void notifyFailure(int i, Handler handler) {
        // A null handler means delivery on the main thread, through a new Handler bound to the
        // main Looper.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Posting makes the callback run later on the handler's thread, never inside notifyFailure
        // itself, even when the caller is already on that thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FontCallback.this.onFontRetrievalFailed(i);
            }
        });
    }

    public final void notifySuccess(Typeface typeface, Handler handler) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                FontCallback.this.onFontRetrieved(typeface);
            }
        });
    }
}
