package max;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the overlay windows drawn through the window manager. It inflates the layout; the
 * subclass adds rootView to windowManager (posted on handler) with its own layout params.
 * A freshly inflated view is visible, so isShowing starts true.
 */
public abstract class BaseDialog {
    public final Context context;
    public final WindowManager windowManager;
    public final Handler handler;
    public final int gravity;
    public final View rootView;
    public boolean isShowing = true;

    public BaseDialog(Context context, int layoutId, int gravity) {
        this.context = context;
        this.gravity = gravity;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.handler = new Handler(Looper.getMainLooper());
        this.rootView = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public void show() {
        LogHolder.LOG.info("Show overlay");
        isShowing = true;
        rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (isShowing) {
            LogHolder.LOG.info("Hide overlay");
            isShowing = false;
            rootView.setVisibility(View.GONE);
        }
    }

    /** Takes the view out of the window manager, on the handler, if it was added. */
    public void onDetach() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rootView.isAttachedToWindow()) {
                    windowManager.removeView(rootView);
                }
            }
        });
    }
}
