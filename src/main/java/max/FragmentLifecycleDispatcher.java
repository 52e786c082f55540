/*
 * Relays fragment lifecycle events from a fragment manager up the chain of parent fragments and
 * over its registered callbacks. Each dispatch method first hands the same event, with
 * dispatchReverse set to true, to the dispatcher of the parent fragment's own manager. That
 * dispatcher repeats the step for its own parent, so the callback loops run from the outermost
 * manager inward, and the level that started the dispatch loops last. The methods share one shape
 * and differ only in which event they carry and which arguments they pass along unchanged.
 */
package max;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class FragmentLifecycleDispatcher {
    /**
     * Each loop iterates a snapshot of this CopyOnWriteArrayList, so a callback added or removed
     * during a dispatch affects only later events and never raises
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<LifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Its parent field decides whether an event climbs further; a manager with a null parent is
     * the top of the chain.
     */
    public final ActivityFragmentManager mFragmentManager;

    public FragmentLifecycleDispatcher(ActivityFragmentManager fm) {
        this.mFragmentManager = fm;
    }

    /**
     * Carries the saved-state bundle to the parent's dispatcher without changing it.
     */
    public void dispatchOnFragmentActivityCreated(Fragment fragment, Bundle bundle, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            // Forwarding always passes true, so at every level above the starting one the loop
            // takes the reverse path, whatever the original caller passed.
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentActivityCreated(fragment, bundle, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                // A null element in the list makes requireNonNull throw NullPointerException.
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Unlike most dispatch methods, this one reads the host's context first.
     */
    public void dispatchOnFragmentAttached(Fragment fragment, boolean dispatchReverse) {
        ActivityFragmentManager fragmentManager = this.mFragmentManager;
        // The manager's host must be non-null here, or the call fails before any forwarding
        // happens.
        Context context = fragmentManager.host.context;
        Fragment parent = fragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentAttached(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * The bundle reaches each parent level unchanged.
     */
    public void dispatchOnFragmentCreated(Fragment fragment, Bundle bundle, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentCreated(fragment, bundle, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Uses the same parent-first order as the other dispatch methods, so a destroy event reaches
     * the outer levels' callback loops before this one's.
     */
    public void dispatchOnFragmentDestroyed(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentDestroyed(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Forwards the detach event parent-first, as the other methods do.
     */
    public void dispatchOnFragmentDetached(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentDetached(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Pause events climb the parent chain before the local loop runs.
     */
    public void dispatchOnFragmentPaused(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentPaused(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Reads the host context, as dispatchOnFragmentAttached does, so it has the same non-null host
     * precondition.
     */
    public void dispatchOnFragmentPreAttached(Fragment fragment, boolean dispatchReverse) {
        ActivityFragmentManager fragmentManager = this.mFragmentManager;
        Context context = fragmentManager.host.context;
        Fragment parent = fragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentPreAttached(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * The saved-state bundle passes unchanged up the chain.
     */
    public void dispatchOnFragmentPreCreated(Fragment fragment, Bundle bundle, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentPreCreated(fragment, bundle, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Resume events follow the same parent-first relay.
     */
    public void dispatchOnFragmentResumed(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentResumed(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * The outgoing state bundle is shared by reference with every level it passes through.
     */
    public void dispatchOnFragmentSaveInstanceState(Fragment fragment, Bundle bundle, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentSaveInstanceState(fragment, bundle, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Start events climb to the top manager before the local loop runs.
     */
    public void dispatchOnFragmentStarted(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentStarted(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Stop events follow the same parent-first relay.
     */
    public void dispatchOnFragmentStopped(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentStopped(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Both the view and the savedInstanceState reach every parent level unchanged.
     */
    public void dispatchOnFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentViewCreated(fragment, view, savedInstanceState, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * View-destroyed events follow the same parent-first relay as the other methods.
     */
    public void dispatchOnFragmentViewDestroyed(Fragment fragment, boolean dispatchReverse) {
        Fragment parent = this.mFragmentManager.parent;
        if (parent != null) {
            parent.getParentFragmentManager().lifecycleDispatcher.dispatchOnFragmentViewDestroyed(fragment, true);
        }
        for (LifecycleCallbacks callback : this.callbacks) {
            if (!dispatchReverse) {
                Objects.requireNonNull(callback);
                throw null;
            }
            Objects.requireNonNull(callback);
        }
    }

    /**
     * Declares no members, so the dispatch loops can do nothing with an element beyond checking it
     * for null.
     */
    public static final class LifecycleCallbacks {
    }
}
