/*
 * Base for menu presenters that keeps the context, an inflater built from it, and the menu and
 * item layout resources given at construction. The callback passed to e is stored for later use.
 */
package max;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class BaseMenuPresenter implements b4 {
    /**
     * appContext, menu and menuView start null, and this class assigns none of them.
     */
    public Context appContext;
    public Context context;
    public b4.a callback;
    public v3 menu;
    public c4 menuView;
    public int itemLayoutRes;
    public int menuLayoutRes;
    public LayoutInflater inflater;

    public BaseMenuPresenter(Context context, int menuLayoutRes, int itemLayoutRes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.menuLayoutRes = menuLayoutRes;
        this.itemLayoutRes = itemLayoutRes;
    }

    @Override
    public void e(b4.a callback) {
        this.callback = callback;
    }

    /**
     * Both d and i return false for any menu and item.
     */
    @Override
    public boolean d(v3 menu, x3 item) {
        return false;
    }

    @Override
    public boolean i(v3 menu, x3 item) {
        return false;
    }
}
