/*
 * Packages one fragment callback with its fragment and argument so the call can be run later as a
 * Runnable.
 */
package max;

import androidx.fragment.app.Fragment;

public class FragmentCallbackRunnable implements Runnable {
    public final FragmentCallback callback;
    public final Fragment fragment;
    public final Argument argument;

    public FragmentCallbackRunnable(FragmentCallback callback, Fragment fragment, Argument argument) {
        this.callback = callback;
        this.fragment = fragment;
        this.argument = argument;
    }

    /**
     * The callback must be a FragmentCallbackImpl; any other implementation fails here with
     * ClassCastException.
     */
    @Override
    public void run() {
        ((FragmentCallbackImpl) callback).onFragmentCallback(fragment, argument);
    }
}
