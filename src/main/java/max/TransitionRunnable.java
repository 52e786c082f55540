/*
 * Deferred step of a fragment transition that retargets the enter and exit transitions around one
 * view. With an enter transition, the view is removed as its target and the list returned by
 * FragmentTransition.h is appended to sharedViews. With an exit view list, that list is narrowed
 * to the single view, and the exit transition's targets are swapped the same way when it exists.
 */
package max;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TransitionRunnable implements Runnable {

    public final Object enterTransition;
    public final TransitionHelper helper;
    public final View view;
    public final Fragment fragment;
    public final ArrayList hiddenViews;
    public final ArrayList sharedViews;
    public final ArrayList exitViews;
    public final Object exitTransition;

    @Override
    public void run() {
        Object enterTransition = this.enterTransition;
        // With no enter transition, sharedViews is left unchanged.
        if (enterTransition != null) {
            this.helper.removeTarget(enterTransition, this.view);
            ArrayList<View> views = FragmentTransition.h(this.helper, this.enterTransition, this.fragment, this.hiddenViews, this.view);
            this.sharedViews.addAll(views);
        }

        if (this.exitViews != null) {
            if (this.exitTransition != null) {
                ArrayList<View> tempViews = new ArrayList<>();
                tempViews.add(this.view);
                // Every old exit target is replaced by the single view.
                this.helper.replaceTargets(this.exitTransition, this.exitViews, tempViews);
            }

            // The list is reduced to just the view even when exitTransition is null.
            this.exitViews.clear();
            this.exitViews.add(this.view);
        }
    }

    public TransitionRunnable(Object enterTransition, TransitionHelper helper, View view, Fragment fragment, ArrayList hiddenViews, ArrayList sharedViews, ArrayList exitViews, Object exitTransition) {
        this.enterTransition = enterTransition;
        this.helper = helper;
        this.view = view;
        this.fragment = fragment;
        this.hiddenViews = hiddenViews;
        this.sharedViews = sharedViews;
        this.exitViews = exitViews;
        this.exitTransition = exitTransition;
    }

}
