/*
 * Runs an action once, just before the view's next draw, then unregisters itself from the view
 * tree observer and from the attach-state callbacks. If the view leaves its window first, it
 * unregisters without running the action.
 */
package max;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Objects;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public final View view;
    /**
     * Refreshed on attach, because the ViewTreeObserver a view returns can change when the view is
     * attached to a window.
     */
    public ViewTreeObserver observer;
    public final Runnable action;

    public PreDrawListener(View view, Runnable action) {
        this.view = view;
        this.observer = view.getViewTreeObserver();
        this.action = action;
    }

    public static PreDrawListener attachTo(View view, Runnable action) {
        Objects.requireNonNull(view, "view == null");
        PreDrawListener preDrawListener = new PreDrawListener(view, action);
        view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        view.addOnAttachStateChangeListener(preDrawListener);
        return preDrawListener;
    }

    public void detach() {
        // A dead observer can no longer remove listeners, so the removal goes through the view's
        // current observer instead.
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        } else {
            view.getViewTreeObserver().
                    removeOnPreDrawListener(this);
        }
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        detach();
        action.run();

        // Returning true lets the current draw go ahead.
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        observer = v.getViewTreeObserver();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detach();
    }
}
