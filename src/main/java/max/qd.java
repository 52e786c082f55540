package max;

import android.view.View;
import android.view.ViewGroup;

/**
 * On cancel, clears the view's animation, ends its transition in the parent and notifies the
 * given callback.
 */
public class qd implements ta.a {
    public final md.b c;
    public final ViewGroup b;
    public final View a;

    /**
     * controller is not stored; only the view, parent and callback are kept.
     */
    public qd(md controller, View view, ViewGroup parent, md.b callback) {
        this.a = view;
        this.b = parent;
        this.c = callback;
    }

    @Override
    public void a() {
        this.a.clearAnimation();
        // The animation is cleared first, then the transition ends, and only after that is the
        // callback notified.
        this.b.endViewTransition(this.a);
        this.c.a();
    }
}
