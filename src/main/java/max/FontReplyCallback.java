/*
 * Turns the reply to a background font request into a success or failure notification, delivered
 * through the given handler.
 */
package max;

import android.os.Handler;

public class FontReplyCallback implements BackgroundWorker.ReplyCallback {
    public final FontCallback callback;
    public final Handler handler;

    public FontReplyCallback(FontCallback fontCallback, Handler handler) {
        this.callback = fontCallback;
        this.handler = handler;
    }

    @Override
    public void onReply(Object obj) {
        FontRequestWorker.TypefaceResult typefaceResult = (FontRequestWorker.TypefaceResult) obj;
        // A null reply is reported as failure code 1.
        if (typefaceResult == null) {
            this.callback.notifyFailure(1, this.handler);
            return;
        }
        int result = typefaceResult.result;
        // Result 0 means success. Any other code is passed on to notifyFailure as is; for example,
        // 3 gives notifyFailure(3, handler).
        if (result == 0) {
            this.callback.notifySuccess(typefaceResult.typeface, this.handler);
            return;
        }
        this.callback.notifyFailure(result, this.handler);
    }
}
